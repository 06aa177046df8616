package com.prividor.qq.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A SwipeRefreshLayout that also loads more: when its ListView child shows its last row, the
 * OnLoadListener is called once, until setLoading(false). setIsLoadingEnd(true) stops it.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    private ListView listView;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private boolean isLoadingEnd;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                listView = (ListView) getChildAt(i);
                listView.setOnScrollListener(this);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setIsLoadingEnd(boolean isLoadingEnd) {
        this.isLoadingEnd = isLoadingEnd;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && onLoadListener != null && !loading && !isLoadingEnd && !isRefreshing()) {
            loading = true;
            onLoadListener.onLoad();
        }
    }
}
