/*
 * Stand-in for the EaseUI kit's EaseConversationListFragment (the customised copy the app builds
 * on), written from what ConversationListFragment calls and overrides: the recent-chat list whose
 * items are EMConversation objects or PublicWelfareEntity rows (the five public accounts), the
 * homework/notice push groups (the draft group left out of it), the title bar, the connection
 * banner container and refresh().
 */
package com.easemob.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.adapter.PublicWelfareEntity;
import com.easemob.easeui.utils.EaseUserUtils;
import com.prividor.qq.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EaseConversationListFragment extends Fragment {

    protected EaseTitleBar easetitlebar;
    protected ViewGroup errorItemContainer;
    protected EaseConversationList conversationListView;
    protected List<Object> conversationList = new ArrayList<Object>();

    /** 编辑作业群（作业、通知推送群的第一个）：不在列表中显示 */
    private String draftGroupId;
    /** 公众号，按 typeclass 0..4：公益号、校园号、qxm、qzl、亲子间 */
    private PublicWelfareEntity[] publicWelfareEntities = new PublicWelfareEntity[5];

    private EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
            runOnUi(new Runnable() {
                public void run() {
                    onConnectionConnected();
                }
            });
        }

        @Override
        public void onDisconnected(int error) {
            runOnUi(new Runnable() {
                public void run() {
                    onConnectionDisconnected();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_conversation_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    protected void initView() {
        easetitlebar = (EaseTitleBar) getView().findViewById(R.id.title_bar);
        errorItemContainer = (ViewGroup) getView().findViewById(R.id.fl_error_item);
        conversationListView = (EaseConversationList) getView().findViewById(R.id.list);
    }

    protected void setUpView() {
        conversationList.addAll(loadConversationList());
        conversationListView.init(conversationList);
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        if (!EMChatManager.getInstance().isConnected()) {
            onConnectionDisconnected();
        }
    }

    protected void onConnectionConnected() {
        errorItemContainer.setVisibility(View.GONE);
    }

    protected void onConnectionDisconnected() {
        errorItemContainer.setVisibility(View.VISIBLE);
    }

    private void runOnUi(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /** 会话（除去编辑作业群）按最后一条消息时间排序，公众号在前 */
    protected List<Object> loadConversationList() {
        List<EMConversation> conversations = new ArrayList<EMConversation>();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getAllMessages().size() != 0 && !conversation.getUserName().equals(draftGroupId)) {
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation a, EMConversation b) {
                long ta = a.getLastMessage().getMsgTime();
                long tb = b.getLastMessage().getMsgTime();
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (PublicWelfareEntity entity : publicWelfareEntities) {
            if (entity != null) {
                list.add(entity);
            }
        }
        list.addAll(conversations);
        return list;
    }

    public void refresh() {
        if (conversationListView == null) {
            return;
        }
        conversationList.clear();
        conversationList.addAll(loadConversationList());
        conversationListView.refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    /** 作业、通知推送群：编辑作业群、作业记录群、通知记录群；记录群和会话一样显示 */
    public void setGroupidlist(List<String> groupidlist) {
        this.draftGroupId = groupidlist.get(0);
    }

    /** 公众号已读：去掉该行的红点 */
    public void setIsread(String typeclass) {
        PublicWelfareEntity entity = publicWelfareEntities[Integer.parseInt(typeclass)];
        if (entity != null) {
            entity.setUnreadcount("0");
        }
        if (conversationListView != null) {
            conversationListView.refresh();
        }
    }

    public void setPublicWelfareEntity(PublicWelfareEntity entity) {
        publicWelfareEntities[0] = entity;
    }

    public void setSchoolPublicWelfareEntity(PublicWelfareEntity entity) {
        publicWelfareEntities[1] = entity;
    }

    public void setQxmPublicWelfareEntity(PublicWelfareEntity entity) {
        publicWelfareEntities[2] = entity;
    }

    public void setQzlPublicWelfareEntity(PublicWelfareEntity entity) {
        publicWelfareEntities[3] = entity;
    }

    public void setQzjPublicWelfareEntity(PublicWelfareEntity entity) {
        publicWelfareEntities[4] = entity;
    }

    /** 标题栏（common_title，无返回键） */
    public static class EaseTitleBar extends FrameLayout {
        public TextView titleView;

        /**
         * This stub's title bar inflates the app's common_title layout, hides the back button and
         * sets a fixed title. EaseUI's own EaseTitleBar is a separate widget whose title and left
         * and right images are set by the caller.
         */
        public EaseTitleBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.common_title, this);
            findViewById(R.id.back_button).setVisibility(View.GONE);
            titleView = (TextView) findViewById(R.id.title_textview);
            titleView.setText(R.string.tab_conversation);
        }
    }

    /** 会话列表：getItem 取不含表头的第 position 项 */
    public static class EaseConversationList extends ListView {
        private ConversationAdapter adapter;

        public EaseConversationList(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void init(List<Object> items) {
            adapter = new ConversationAdapter(getContext(), items);
            setAdapter(adapter);
        }

        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        public void refresh() {
            adapter.notifyDataSetChanged();
        }
    }

    private static class ConversationAdapter extends BaseAdapter {
        private final Context context;
        private final List<Object> items;
        /**
         * This stub always shows row times as month-day hour:minute. The EaseUI conversation
         * adapter formats them with DateUtils.getTimestampString, which gives shorter forms for
         * recent messages.
         */
        private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

        ConversationAdapter(Context context, List<Object> items) {
            this.context = context;
            this.items = items;
        }

        /** 推送文章的 datetime 是毫秒数 */
        private String formatDatetime(String datetime) {
            try {
                return format.format(new Date(Long.parseLong(datetime)));
            } catch (NumberFormatException e) {
                return datetime;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ease_row_conversation, parent, false);
            }
            // This stub binds no avatar on conversation rows. The EaseUI conversation adapter also
            // fills the row's avatar view, for single chats and for groups.
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView time = (TextView) convertView.findViewById(R.id.time);
            TextView message = (TextView) convertView.findViewById(R.id.message);
            TextView unread = (TextView) convertView.findViewById(R.id.unread_count);
            Object item = items.get(position);
            if (item instanceof PublicWelfareEntity) {
                PublicWelfareEntity entity = (PublicWelfareEntity) item;
                name.setText(entity.getPublicwelfarename());
                time.setText(formatDatetime(entity.getDatetime()));
                message.setText(entity.getTitle());
                String count = entity.getUnreadcount();
                unread.setText("");
                unread.setVisibility(count != null && !"".equals(count) && !"0".equals(count) ? View.VISIBLE : View.GONE);
            } else {
                EMConversation conversation = (EMConversation) item;
                String username = conversation.getUserName();
                if (conversation.isGroup()) {
                    EMGroup group = EMGroupManager.getInstance().getGroup(username);
                    name.setText(group != null ? group.getGroupName() : username);
                } else {
                    EaseUserUtils.setUserNick(username, name, null);
                }
                EMMessage last = conversation.getLastMessage();
                time.setText(format.format(new Date(last.getMsgTime())));
                if (last.getType() == EMMessage.Type.TXT) {
                    message.setText(((TextMessageBody) last.getBody()).getMessage());
                } else if (last.getType() == EMMessage.Type.IMAGE) {
                    message.setText(R.string.message_picture);
                } else if (last.getType() == EMMessage.Type.VOICE) {
                    message.setText(R.string.message_voice);
                } else {
                    message.setText(R.string.message_other);
                }
                int count = conversation.getUnreadMsgCount();
                unread.setText(String.valueOf(count));
                unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }
    }
}
