package com.prividor.qq.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片网格中的一格（正方形）
 */
public class GridItem extends ImageView {

    public GridItem(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
