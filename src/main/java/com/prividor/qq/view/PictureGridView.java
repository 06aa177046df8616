package com.prividor.qq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 发表说说的图片网格，完整展开显示所有格子
 */
public class PictureGridView extends GridView {

    public PictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
