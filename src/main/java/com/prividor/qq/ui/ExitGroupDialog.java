/*
 * Confirmation screen whose only outcome is the result code: exit sets RESULT_OK before finishing,
 * while cancel or the back key finish with the default RESULT_CANCELED.
 */
package com.prividor.qq.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prividor.qq.R;

/**
 * 退出群、解散群的确认框（对话框样式）。确定返回 RESULT_OK；可选 extra "deleteToast" 为提示文字。
 */
public class ExitGroupDialog extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_exit_group_dialog);
        String deleteToast = getIntent().getStringExtra("deleteToast");
        // Without the extra, the layout's own text stays.
        if (deleteToast != null) {
            ((TextView) findViewById(R.id.tv_text)).setText(deleteToast);
        }
    }

    public void exit(View view) {
        setResult(RESULT_OK);
        finish();
    }

    public void cancel(View view) {
        finish();
    }
}
