// Stands in for the EaseUI kit's RoundCornerImageView (not available here): an avatar ImageView
// (drawn square here).
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
