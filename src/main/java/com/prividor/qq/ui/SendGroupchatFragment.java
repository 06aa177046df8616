/*
 * Sends one text message to several chosen groups at once. onActivityCreated builds a
 * multiple-choice list from all locally known groups except those described as
 * DESC_CLASS_HOMEWORK, keeping groups and the shown names in the same order, so a checked row
 * index is also an index into groups. send checks the text and the selection, adds each message to
 * its group's conversation and sends it. Every send callback goes to sent, which tallies results
 * on the UI thread and reports once the last one arrives.
 */
package com.prividor.qq.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.prividor.qq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群发：编写一条消息，发给勾选的各个群（作业通知用的群除外）
 */
public class SendGroupchatFragment extends Fragment {
    private ListView listView;
    private EditText editText;
    /**
     * Parallel to the list rows: row i shows the name of groups.get(i).
     */
    private List<EMGroup> groups = new ArrayList<EMGroup>();
    /**
     * failcount and pending are reset by each send and changed only inside sent's UI-thread
     * runnable.
     */
    private int failcount;
    private int pending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.em_fragment_send_groupchat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.title_textview)).setText(R.string.send_groupchat);
        List<String> names = new ArrayList<String>();
        for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
            if (!MainActivity.DESC_CLASS_HOMEWORK.equals(group.getDescription())) {
                groups.add(group);
                names.add(group.getGroupName());
            }
        }
        listView = (ListView) getView().findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        editText = (EditText) getView().findViewById(R.id.et_sendmessage);
        getView().findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        String content = editText.getText().toString();
        // Text of only spaces is rejected, but non-blank text is sent untrimmed.
        if (content.trim().length() == 0) {
            Toast.makeText(getActivity(), R.string.please_enter_content, Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> groupIds = new ArrayList<String>();
        // Walks groups by index because isItemChecked takes a row position, which matches the
        // order of groups.
        for (int i = 0; i < groups.size(); i++) {
            if (listView.isItemChecked(i)) {
                groupIds.add(groups.get(i).getGroupId());
            }
        }
        if (groupIds.size() == 0) {
            Toast.makeText(getActivity(), R.string.please_choose_group, Toast.LENGTH_SHORT).show();
            return;
        }
        failcount = 0;
        // Set before any message is sent, so that an early callback counts down from the full
        // total.
        pending = groupIds.size();
        for (String groupId : groupIds) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.addBody(new TextMessageBody(content));
            message.setReceipt(groupId);
            // The message is added to the group's conversation before sending, so it shows in that
            // chat's history.
            EMChatManager.getInstance().getConversation(groupId).addMessage(message);
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                @Override
                public void onSuccess() {
                    sent(true);
                }

                @Override
                public void onError(int code, String error) {
                    sent(false);
                }

                @Override
                public void onProgress(int progress, String status) {
                }
            });
        }
    }

    /**
     * 每个群发完后调用；全部发完时提示，全部成功则关闭
     */
    private void sent(final boolean success) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!success) {
                    failcount++;
                }
                // Counts down; with three groups, for example, the first two results return here
                // and only the third reaches the summary.
                if (--pending > 0) {
                    return;
                }
                // One failure among the groups shows the failure toast and keeps the screen open;
                // only all-success closes the activity.
                if (failcount == 0) {
                    Toast.makeText(getActivity(), R.string.send_successful, Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
