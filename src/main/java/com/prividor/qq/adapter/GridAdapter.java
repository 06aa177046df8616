/*
 * Adapter for the image grid of a new post. The constructor appends a NONE_TYPE PictureItem to the
 * caller's list and addPic inserts new pictures before it, so that add cell stays last.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prividor.qq.R;
import com.prividor.qq.utils.SysPicCommonUtil;
import com.prividor.qq.view.GridItem;
import com.prividor.qq.view.PictureItem;

import java.util.List;

/**
 * 发表说说的图片网格适配器，列表末尾总有一个“添加图片”格（NONE_TYPE）
 */
public class GridAdapter extends BaseAdapter {

    private Context context;
    private List<PictureItem> list;

    public GridAdapter(Context context, List<PictureItem> list) {
        this.context = context;
        this.list = list;
        // Changes the caller's list itself, so the caller sees the extra add-picture item too.
        this.list.add(new PictureItem());
    }

    public List<PictureItem> getList() {
        return list;
    }

    /**
     * 在“添加图片”格之前加入图片
     */
    public void addPic(List<PictureItem> pics) {
        // Inserting at size - 1 keeps the add cell last: [p1, add] plus [p2, p3] becomes [p1, p2,
        // p3, add].
        list.addAll(list.size() - 1, pics);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItem item = convertView == null ? new GridItem(context) : (GridItem) convertView;
        PictureItem pic = list.get(position);
        if (pic.getType() == PictureItem.Type.NONE_TYPE) {
            item.setImageResource(R.drawable.take_news_add_pic);
        } else {
            // Decodes the file again on every getView, on the calling thread, passing 200 and 200
            // to SysPicCommonUtil.getBitmap.
            item.setImageBitmap(SysPicCommonUtil.getBitmap(pic.getPath(), 200, 200));
        }
        // The PictureItem is attached as the tag, so code holding the view can read which item it
        // shows.
        item.setTag(pic);
        return item;
    }
}
