/*
 * Base class for the app's screens. onCreate stores the activity as context and fetches the input
 * method service, and the helpers below rely on those fields, so a subclass must call
 * super.onCreate before using them.
 */
package com.prividor.qq.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {
    protected Context context;
    protected InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 提示信息
     */
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 非null且非空白
     */
    public boolean isNotEmpty(String str) {
        // Whitespace-only input counts as empty: "  " trims to length 0 and gives false.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 返回
     */
    public void back(View view) {
        // Takes a View so that a layout's onClick attribute can call it directly.
        finish();
    }
}
