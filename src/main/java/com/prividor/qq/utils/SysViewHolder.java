/*
 * Caches a row view and its child views for list or grid adapters. get inflates a new row and tags
 * it with its holder, or returns the holder stored on a recycled row. getView looks each child id
 * up once and afterwards serves it from a SparseArray.
 */
package com.prividor.qq.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 选择图片网格的通用ViewHolder
 */
public class SysViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;

    private SysViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * A non-null convertView must be one this class created, since its tag is cast back to
     * SysViewHolder.
     */
    public static SysViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new SysViewHolder(context, parent, layoutId);
        }
        return (SysViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public SysViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /**
     * 显示本地图片，图片路径记在View的tag中
     */
    public SysViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = (ImageView) getView(viewId);
        // The path is also stored as the ImageView's tag. The bitmap is decoded on the calling
        // thread, downsampled so both sides stay at least 120 pixels where the file allows, and
        // set only when decoding returns one.
        view.setTag(url);
        Bitmap bitmap = SysPicCommonUtil.getBitmap(url, 120, 120);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
        return this;
    }
}
