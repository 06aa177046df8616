/*
 * Generic BaseAdapter base for list and grid views over a List of items. getView gets a holder for
 * the position through SysViewHolder.get, which is passed convertView so the view can be reused.
 * It then calls the subclass's convert to bind the item and returns the holder's root view.
 * Subclasses implement only convert.
 */
package com.prividor.qq.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SysPicCommonAdapter<T> extends BaseAdapter
{
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public SysPicCommonAdapter(Context context, List<T> mDatas, int itemLayoutId)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        // The list is held by reference, so changes made to it later appear once
        // notifyDataSetChanged is called.
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public T getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final SysViewHolder sysViewHolder = getViewHolder(position, convertView,
                parent);
        // convert runs on every getView, reused views included, so it must reset any view state it
        // sets conditionally.
        convert(sysViewHolder, getItem(position));
        return sysViewHolder.getConvertView();

    }

    public abstract void convert(SysViewHolder helper, T item);

    private SysViewHolder getViewHolder(int position, View convertView,
                                      ViewGroup parent)
    {
        return SysViewHolder.get(mContext, convertView, parent, mItemLayoutId,
                position);
    }



}
