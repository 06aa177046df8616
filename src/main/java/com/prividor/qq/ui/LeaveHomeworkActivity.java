/*
 * Reuses ChatActivity's chat screen to compose homework or a notice, then hands off to group
 * selection. After the parent sets up the chat, the title becomes the notice text when the
 * "targetid" extra equals the stored NOTICERECORDID, and the homework text otherwise. The right
 * button becomes a next-step button that forwards targetid to SelectHomeworkGroupsActivity.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.utils.SharedPreferencesUtil;

/**
 * 留作业、发通知：在编辑作业群（LEAVEHOMEWORKID）里编写消息，下一步选择要发送的班级群（没写消息时提示，
 * 不往下走）。
 * extras userId（编辑作业群id）、chatType（2）、leavehomework、targetid（作业记录或通知记录群id）
 */
public class LeaveHomeworkActivity extends ChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String targetid = getIntent().getStringExtra("targetid");
        ((TextView) findViewById(R.id.title_textview)).setText(targetid != null && targetid.equals(
                SharedPreferencesUtil.getObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.NOTICERECORDID))
                ? R.string.send_notice : R.string.leave_homework);
        Button right_button = (Button) findViewById(R.id.right_button);
        right_button.setText(R.string.next_step);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the conversation of the "userId" group itself: if nothing has been
                // written there yet, a toast asks for content and navigation stops.
                if (EMChatManager.getInstance().getConversation(getIntent().getStringExtra("userId")).getAllMessages().isEmpty()) {
                    Toast.makeText(context, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(new Intent(context, SelectHomeworkGroupsActivity.class).putExtra("targetid", targetid));
            }
        });
    }
}
