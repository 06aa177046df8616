/*
 * Shows one conversation and sends text into it. onCreate reads the target and chat type from the
 * intent, sets the title, wires a details button and a send button, and opens the SDK
 * conversation. onResume and each send reload the whole list from that conversation and mark it
 * read. A send adds the message locally first, then hands it to the SDK, whose callbacks hop back
 * to the UI thread.
 */
package com.prividor.qq.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.utils.EaseUserUtils;
import com.prividor.qq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天：extras userId（对方手机号或群id）、chatType（1 单聊，2 群聊，3 聊天室）
 */
public class ChatActivity extends BaseActivity {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
    private static final int REQUEST_CODE_GROUP_DETAIL = 13;

    /**
     * Static handle to the live screen. It is set after the layout is loaded and cleared in
     * onDestroy only if it still points to this instance, so an older instance that finishes late
     * does not wipe a newer one.
     */
    public static ChatActivity activityInstance;

    private String toChatUsername;
    private int chatType;
    private EMConversation conversation;
    /**
     * Backing list shared with the adapter. refreshList clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    private List<EMMessage> messageList = new ArrayList<EMMessage>();
    private MessageAdapter adapter;
    private TextView title_textview;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toChatUsername = getIntent().getStringExtra("userId");
        // With no chatType extra, the screen treats the chat as one-to-one.
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        // A one-to-one chat with the logged-in user is refused before any layout is set; the early
        // return stops the rest of onCreate from running on a finishing screen.
        if (chatType == CHATTYPE_SINGLE && toChatUsername.equals(EMChatManager.getInstance().getCurrentUser())) {
            Toast.makeText(this, R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.em_activity_chat);
        activityInstance = this;
        title_textview = (TextView) findViewById(R.id.title_textview);
        if (chatType == CHATTYPE_SINGLE) {
            EaseUserUtils.setUserNick(toChatUsername, title_textview, null);
        } else {
            // Group and chat room targets both look up a group by the id; if none is found, the
            // raw id becomes the title.
            EMGroup group = EMGroupManager.getInstance().getGroup(toChatUsername);
            title_textview.setText(group != null ? group.getGroupName() : toChatUsername);
        }
        Button right_button = (Button) findViewById(R.id.right_button);
        right_button.setText(R.string.chat_details);
        right_button.setVisibility(View.VISIBLE);
        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single chats open the contact details. Other chat types open group details for a
                // result, so a renamed group can update this title.
                if (chatType == CHATTYPE_SINGLE) {
                    startActivity(new Intent(context, SingleChatDetailsActivity.class)
                            .putExtra("userid", toChatUsername).putExtra("type", SingleChatDetailsActivity.SINGLETHEAD));
                } else {
                    startActivityForResult(new Intent(context, GroupDetailsActivity.class)
                            .putExtra("groupId", toChatUsername), REQUEST_CODE_GROUP_DETAIL);
                }
            }
        });

        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        adapter = new MessageAdapter(this, messageList);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Whitespace-only input is ignored and left in the box; any other text is sent
                // untrimmed and the box is cleared.
                if (content.trim().length() > 0) {
                    sendTextMessage(content);
                    editText.setText("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when onCreate returned early for a self chat, which leaves conversation unset.
        if (conversation != null) {
            refreshList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a rename result that carries data updates the title; any other result changes
        // nothing.
        if (requestCode == REQUEST_CODE_GROUP_DETAIL && resultCode == GroupDetailsActivity.RESULT_CHANGEGROUPNAME && data != null) {
            title_textview.setText(data.getStringExtra("groupname"));
        }
    }

    private void sendTextMessage(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        // Single chats keep the message's default chat type; only group and chat room chats set
        // it.
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        message.addBody(new TextMessageBody(content));
        // The receipt is the chat target: a user id in single chats, or a group or room id
        // otherwise.
        message.setReceipt(toChatUsername);
        // Added to the conversation before sending so it appears at once. The list is refreshed
        // again when the send finishes, whether it succeeds or fails.
        conversation.addMessage(message);
        refreshList();
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // List updates and toasts from the SDK callback are posted through runOnUiThread,
                // because views must only be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The SDK's error text is shown in a toast, and the list is reloaded to
                        // show the message's latest state.
                        showMessage(error);
                        refreshList();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * Rebuilds the whole list from the conversation rather than appending, then marks every
     * message read, so opening or sending in the chat leaves nothing unread.
     */
    private void refreshList() {
        messageList.clear();
        messageList.addAll(conversation.getAllMessages());
        conversation.markAllMessagesAsRead();
        adapter.notifyDataSetChanged();
    }

    /**
     * 消息列表：发送人、时间、内容；作业记录消息带 "homework" 标题
     */
    public static class MessageAdapter extends ArrayAdapter<EMMessage> {
        /**
         * The pattern has no year, so messages from different years with the same month, day and
         * time show identical stamps.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        public MessageAdapter(Context context, List<EMMessage> messages) {
            super(context, 0, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; header, sender line and content are all reset
            // below, so nothing from a previous message remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.em_row_message, parent, false);
            }
            EMMessage message = getItem(position);
            TextView header = (TextView) convertView.findViewById(R.id.header);
            // Messages without a homework attribute get the empty default and hide the header; any
            // non-empty value is shown as a title above the text.
            String homework = message.getStringAttribute("homework", "");
            header.setText(homework);
            header.setVisibility("".equals(homework) ? View.GONE : View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.from)).setText(message.getFrom() + "  " + format.format(new Date(message.getMsgTime())));
            TextView content = (TextView) convertView.findViewById(R.id.content);
            // Only text bodies show their content; images and voice messages get fixed labels, and
            // every other type a generic one.
            if (message.getType() == EMMessage.Type.TXT) {
                content.setText(((TextMessageBody) message.getBody()).getMessage());
            } else if (message.getType() == EMMessage.Type.IMAGE) {
                content.setText(R.string.message_picture);
            } else if (message.getType() == EMMessage.Type.VOICE) {
                content.setText(R.string.message_voice);
            } else {
                content.setText(R.string.message_other);
            }
            return convertView;
        }
    }
}
