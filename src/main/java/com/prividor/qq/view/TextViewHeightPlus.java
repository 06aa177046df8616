package com.prividor.qq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 评论行文字，measure(0, 0)时按父布局宽度折行，得到多行文字的真实高度
 */
public class TextViewHeightPlus extends TextView {

    public TextViewHeightPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            int width = getResources().getDisplayMetrics().widthPixels;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
