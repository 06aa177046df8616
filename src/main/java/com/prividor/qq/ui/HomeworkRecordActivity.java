/*
 * Shows a read-only message history for one group, whose id arrives in the "userId" extra.
 * onCreate reuses the chat layout, titles it with the group's name (or a fixed string when the
 * group is not known locally), hides the bottom bar, and binds messageList to a
 * ChatActivity.MessageAdapter. onResume then refills that same list from the group's conversation,
 * marks it read and notifies the adapter, so each return to the screen shows the current messages.
 */
package com.prividor.qq.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.prividor.qq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业记录：作业群（描述为 DESC_CLASS_HOMEWORK）收到的作业和通知，extra userId 为群id
 */
public class HomeworkRecordActivity extends BaseActivity {

    private EMConversation conversation;
    /**
     * Handed to the adapter in onCreate; onResume clears and refills this same list in place
     * before notifying the adapter.
     */
    private List<EMMessage> messageList = new ArrayList<EMMessage>();
    private ChatActivity.MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_chat);
        String groupId = getIntent().getStringExtra("userId");
        EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
        ((TextView) findViewById(R.id.title_textview)).setText(group != null ? group.getGroupName() : getString(R.string.homework_record));
        findViewById(R.id.bar_bottom).setVisibility(View.GONE);
        conversation = EMChatManager.getInstance().getConversation(groupId);
        adapter = new ChatActivity.MessageAdapter(this, messageList);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        messageList.clear();
        messageList.addAll(conversation.getAllMessages());
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
    }
}
