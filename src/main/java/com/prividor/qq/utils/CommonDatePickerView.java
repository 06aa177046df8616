/*
 * Holds a list of strings and the index of the selected one. A touch drag changes that index
 * relative to where the drag started, and onDraw paints up to five rows centred on it, with text
 * sized from the view's height.
 */
package com.prividor.qq.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of strings: the chosen one sits in the middle, its neighbours above and below in grey;
 * dragging up or down moves the choice one row per row height.
 */
public class CommonDatePickerView extends View {
    /**
     * The height is split into this many rows, and at most ROWS / 2 = 2 rows are drawn on each
     * side of the choice.
     */
    private static final int ROWS = 5;
    private List<String> data = new ArrayList<String>();
    private int selected;
    private float downY;
    private int downSelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CommonDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        this.data = data;
        // Starts at the middle item, e.g. index 3 of 7; an empty list gives 0, which getDate
        // treats as no choice.
        selected = data.size() / 2;
        invalidate();
    }

    /** The chosen string, or "" when there is none. */
    public String getDate() {
        return selected < data.size() ? data.get(selected) : "";
    }

    private float rowHeight() {
        return Math.max(1, getHeight()) / (float) ROWS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelected = selected;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Dragging up (finger moving to smaller y) raises the index; with a 250-pixel view
                // each row is 50, so a 120-pixel upward drag rounds to 2 rows.
                int moved = Math.round((downY - event.getY()) / rowHeight());
                // Clamped to the list; on an empty list the upper bound is -1 and the result is 0.
                selected = Math.max(0, Math.min(data.size() - 1, downSelected + moved));
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float middle = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            int offset = i - selected;
            if (Math.abs(offset) > ROWS / 2) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            paint.setTextSize(row * (offset == 0 ? 0.6f : 0.45f));
            // Centres the text on its row: ascent is negative, so subtracting half of descent plus
            // ascent moves the baseline down to the text's middle.
            float baseline = middle + offset * row - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(i), getWidth() / 2f, baseline, paint);
        }
    }
}
