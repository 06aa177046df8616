package com.prividor.qq.view.friends;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 朋友圈列表
 */
public class FirendsCircleList extends ListView {

    public FirendsCircleList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 刷新新消息提示（列表没有新消息提示头，无需处理）
     */
    public void updataNewsCounts() {
    }
}
