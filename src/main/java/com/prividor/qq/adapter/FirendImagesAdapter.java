/*
 * BaseAdapter for the picture grid of one moment: each cell shows one attachment's image path
 * loaded through UILUtil, with sys_pictures_no passed for all three placeholder drawables.
 */
package com.prividor.qq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prividor.qq.R;
import com.prividor.qq.entity.QqEducirclePicattach;
import com.prividor.qq.utils.UILUtil;

import java.util.List;

/**
 * 朋友圈图片九宫格适配器
 */
public class FirendImagesAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is used as given; its size is the cell count.
     */
    private List<QqEducirclePicattach> list;

    public FirendImagesAdapter(Context context, List<QqEducirclePicattach> list) {
        this.context = context;
        this.list = list;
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
        if (convertView == null) {
            // The cast in the next statement requires firend_image_item to have an ImageView as
            // its root view.
            convertView = LayoutInflater.from(context).inflate(R.layout.firend_image_item, parent, false);
        }
        UILUtil.displayCustomImage(list.get(position).getImagepath(), (ImageView) convertView,
                R.drawable.sys_pictures_no, R.drawable.sys_pictures_no, R.drawable.sys_pictures_no);
        return convertView;
    }
}
