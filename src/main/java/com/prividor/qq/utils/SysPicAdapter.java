/*
 * Grid adapter for picking images from one folder: each cell shows a file from mDirPath and
 * toggles its selection on tap. Selection lives in three places that have to move together: the
 * static mSelectedImage list of full paths, shared by every instance; the per-instance count
 * choicesize; and picpath, built from the image views' tags. convert binds each reused cell by
 * first resetting its look, then reapplying the selected style if mSelectedImage holds its path.
 * The click handler enforces the maxsize cap and refreshes the confirm label. resetCount and
 * resetCount1 clear all three, and only resetCount also rewrites the label.
 */
package com.prividor.qq.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prividor.qq.R;

import java.util.LinkedList;
import java.util.List;

public class SysPicAdapter extends SysPicCommonAdapter<String> {

    /**
     * 用户选择的图片，选中之后存内存中
     */
    public static List<String> mSelectedImage = new LinkedList<String>();
    /**
     * 文件夹路径
     */
    private String mDirPath;

    /**
     * Confirm button whose text shows the current selection as count/maxsize.
     */
    private TextView mRightButtonBtn;
    /**
     * Selection cap. With 0, the first tap already meets the cap, so nothing can be selected.
     */
    private int maxsize=0;
    /**
     * Counts selections made through this instance's clicks; it is not derived from the static
     * mSelectedImage list.
     */
    private int choicesize=0;
    /**
     * Comma-terminated tag list: selecting views tagged a and then b gives "a,b,", and deselecting
     * a leaves "b,".
     */
    private String picpath="";
    private Context context;

    public SysPicAdapter(Context mContext, List<String> mDatas, int itemLayoutId, String dirPath, TextView mRightButtonBtn,int maxsize)
    {
        super(mContext, mDatas, itemLayoutId);
        this.context = mContext;
        this.mDirPath = dirPath;
        this.mRightButtonBtn = mRightButtonBtn;
        this.maxsize = maxsize;
    }

    public String getPicpath() {
        return picpath;
    }

    public void resetCount(){
        this.choicesize =0;
        this.picpath="";
        // The list is static, so clearing it also clears the selection seen by every other
        // SysPicAdapter.
        mSelectedImage.clear();
        mRightButtonBtn.setText("确定(" + choicesize + "/" + maxsize + ")");
    }
    /**
     * Same reset as resetCount, but leaves the button label unchanged.
     */
    public void resetCount1(){
        this.choicesize =0;
        this.picpath="";
        mSelectedImage.clear();
    }



    @Override
    public void convert(final SysViewHolder helper, final String item)
    {
        // 设置no_pic
        helper.setImageResource(R.id.id_item_image, R.drawable.sys_pictures_no);
        // 设置no_selected
        helper.setImageResource(R.id.id_item_select, R.drawable.sys_picture_unselected);
        // 设置图片
        helper.setImageByUrl(R.id.id_item_image, mDirPath + "/" + item);

        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        // A reused cell may still carry the dark filter of an image selected earlier, so it is
        // cleared here and reapplied below only when this path is selected.
        mImageView.setColorFilter(null);
        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener()
        {
            // 选择，则将图片变暗，反之则反之
            @Override
            public void onClick(View v)
            {
                // 已经选择过该图片
                if (mSelectedImage.contains(mDirPath + "/" + item))
                {
                    mSelectedImage.remove(mDirPath + "/" + item);
                    mSelect.setImageResource(R.drawable.sys_picture_unselected);
                    mImageView.setColorFilter(null);
                    choicesize--;
                    // The view's tag must be non-null, or toString throws; String.replace removes
                    // every occurrence of "tag,".
                    picpath = picpath.replace(mImageView.getTag().toString()+",","");
                }
                else
                // 未选择该图片
                {
                    // At the cap, the tap only shows a toast and the selection state stays as it
                    // was.
                    if(choicesize ==maxsize){
                        Toast.makeText(context,"最多只能选择"+ maxsize +"张照片", Toast.LENGTH_SHORT).show();
                    }else {
                        mSelectedImage.add(mDirPath + "/" + item);
                        mSelect.setImageResource(R.drawable.sys_pictures_selected);
                        // ARGB 0x77000000 is black at alpha 0x77 (119 of 255, about 47%), which
                        // darkens the selected image.
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                        choicesize++;
                        picpath += mImageView.getTag().toString()+",";
                    }

                }
                // Runs after every branch, the capped one included, so the label always shows the
                // current count, for example (2/9) with a cap of 9.
                mRightButtonBtn.setText("确定(" + choicesize + "/" + maxsize + ")");
            }
        });
        /**
         * 已经选择过的图片，显示出选择过的效果
         */
        if (mSelectedImage.contains(mDirPath + "/" + item))
        {
            mSelect.setImageResource(R.drawable.sys_pictures_selected);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

}
