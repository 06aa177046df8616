// Stands in for the EaseUI kit's EaseSwitchButton (not available here): an on/off switch drawn
// as a coloured label (开 green / 关 grey); its owner turns it with openSwitch/closeSwitch.
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class EaseSwitchButton extends TextView {
    private boolean open;

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setPadding(24, 6, 24, 6);
        show();
    }

    public void openSwitch() {
        open = true;
        show();
    }

    public void closeSwitch() {
        open = false;
        show();
    }

    private void show() {
        setText(open ? "开" : "关");
        setBackgroundColor(open ? Color.rgb(0x2e, 0x9e, 0x4f) : Color.rgb(0x9e, 0x9e, 0x9e));
    }
}
