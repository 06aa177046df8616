/*
 * Lists every public group from the chat server and opens a group chat when one is tapped, joining
 * it first if the current user is not already a member. Server calls run on background threads and
 * report back to mHandler. On MSG_SUCCESS it converts the fetched EMGroup list into QqGroupEasemob
 * rows in grouplist, on MSG_JOINED it shows a toast and opens the chat, and on MSG_ERROR it shows
 * a network toast. openChat starts ChatActivity in group mode with the group id as the "userId"
 * extra.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.prividor.qq.R;
import com.prividor.qq.adapter.GroupAdapter;
import com.prividor.qq.entity.QqGroupEasemob;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开群：聊天服务上所有的群；点一个群，未加入的先加入，然后进入群聊
 */
public class PublicGroupsActivity extends BaseActivity {
    private static final int MSG_ERROR = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_JOINED = 2;
    /**
     * Replaced by the loader thread and read by the handler only after MSG_SUCCESS has been
     * posted.
     */
    private List<EMGroup> groups = new ArrayList<EMGroup>();
    /**
     * Passed to groupAdapter; the handler clears and refills this same list before notifying the
     * adapter.
     */
    private List<QqGroupEasemob> grouplist = new ArrayList<QqGroupEasemob>();
    private GroupAdapter groupAdapter;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    grouplist.clear();
                    for (EMGroup group : groups) {
                        QqGroupEasemob item = new QqGroupEasemob();
                        item.setEasemobid(group.getGroupId());
                        item.setGroupname(group.getGroupName());
                        grouplist.add(item);
                    }
                    groupAdapter.notifyDataSetChanged();
                    break;
                case MSG_JOINED:
                    showMessage(getString(R.string.joined_group));
                    openChat((String) msg.obj);
                    break;
                case MSG_ERROR:
                    Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_public_groups);
        ((TextView) findViewById(R.id.title_textview)).setText(getString(R.string.public_groups));
        final ListView listView = (ListView) findViewById(R.id.list);
        groupAdapter = new GroupAdapter(this, 1, grouplist);
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String groupId = groupAdapter.getItem(position).getEasemobid();
                EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
                // Membership is checked against the local copy of the group; a group unknown
                // locally, or one that does not list the current user, goes through joinGroup
                // first.
                if (group != null && group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())) {
                    openChat(groupId);
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            EMGroupManager.getInstance().joinGroup(groupId);
                            // The group id travels in msg.obj so that the handler can open that
                            // chat once the join succeeds.
                            mHandler.obtainMessage(MSG_JOINED, groupId).sendToTarget();
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(MSG_ERROR);
                        }
                    }
                }.start();
            }
        });
        // Loads the public groups once per onCreate; a failure shows the network toast and leaves
        // the list empty.
        new Thread() {
            @Override
            public void run() {
                try {
                    groups = EMGroupManager.getInstance().getAllPublicGroupsFromServer();
                    mHandler.sendEmptyMessage(MSG_SUCCESS);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(MSG_ERROR);
                }
            }
        }.start();
    }

    private void openChat(String groupId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
        intent.putExtra("userId", groupId);
        startActivity(intent);
    }
}
