// Stands in for the EaseUI kit's EaseExpandGridView (not available here): a GridView that takes
// the full height of its rows, for use inside a ScrollView.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class EaseExpandGridView extends GridView {
    public EaseExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
