package com.prividor.qq.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prividor.qq.view.friends.NoScrollGridView;

/**
 * 发表说说的图片网格，完整展开显示所有格子
 */
public class PictureGridView extends NoScrollGridView {

    public PictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
