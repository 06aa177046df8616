/*
 * Hosts two pages, a conversation list and a work page, as fragments in one container that are
 * shown and hidden rather than replaced, plus a column of buttons that open other screens. The
 * static instance field lets other code refresh the unread badge or the conversation list; both
 * static methods do nothing when no instance is set. getGroupIdForPushInfo fetches the three
 * homework and notice group ids off the main thread and stores them in SharedPreferences for other
 * screens to read.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.api.DefaultHttpApiClient;
import com.prividor.qq.http.api.HttpApiException;
import com.prividor.qq.http.request.CommonRequest;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.Constants;
import com.prividor.qq.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：消息（会话列表）和工作两页，以及各个入口
 */
public class MainActivity extends BaseActivity {

    /** 群组描述：班级群、工作群、好友群、作业通知群 */
    public static final String DESC_CLASS = "class";
    public static final String DESC_WORK = "work";
    public static final String DESC_FIREND = "firend";
    /**
     * Groups with this description are left out of the bulk-send list in SendGroupchatFragment.
     */
    public static final String DESC_CLASS_HOMEWORK = "classhomework";

    /**
     * Points at the latest created MainActivity; onDestroy clears it only if it still points at
     * the instance being destroyed, so destroying an older instance after a newer one is created
     * keeps the newer reference.
     */
    private static MainActivity instance;

    private TextView unreadLabel;
    private Button[] mTabs;
    private Fragment[] fragments;
    /**
     * Index into mTabs and fragments: 0 is the conversation page, 1 the work page; it starts at 0,
     * matching the fragment left visible in onCreate.
     */
    private int currentTabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
        mTabs = new Button[]{(Button) findViewById(R.id.btn_conversation), (Button) findViewById(R.id.btn_work)};
        fragments = new Fragment[]{new ConversationListFragment(), new WorkFragment()};
        // Both fragments are added once and the work page is hidden, so switching tabs keeps each
        // page alive instead of recreating it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragments[0])
                .add(R.id.fragment_container, fragments[1]).hide(fragments[1])
                .commit();
        initEntries();
    }

    /**
     * 入口：没有其它界面打开的界面，每个在这里加一行 addEntry(文字, Intent)
     */
    private void initEntries() {
        addEntry(R.string.group_chat, new Intent(this, GroupsActivity.class));
        addEntry(R.string.gyh_item, new Intent(this, PublicWelfareActivity.class).putExtra("typeclass", "0"));
        addEntry(R.string.xyh_item, new Intent(this, PublicWelfareActivity.class).putExtra("typeclass", "1"));
        addEntry(R.string.collection, new Intent(this, CollectionPublicWelfareListActivity.class));
        addEntry(R.string.teaching_resources, new Intent(this, TeachingPlatformActivity.class).putExtra("type", "0"));
        addEntry(R.string.learning_platform, new Intent(this, TeachingPlatformActivity.class).putExtra("type", "1"));
        addEntry(R.string.aboutqq, new Intent(this, AboutActivity.class));
        addEntry(R.string.circle_of_friends, new Intent(this, QqCircleActivity.class));
        addEntry(R.string.addfirend, new Intent(this, AddContactActivity.class));
        addEntry(R.string.phonebook, new Intent(this, PhoneBookActivity.class));
        addEntry(R.string.homework_notice, new Intent(this, HmeworkNoticeActivity.class));
        addEntry(R.string.send_groupchat, new Intent(this, SendGroupchatActivity.class));
        addEntry(R.string.course_list, new Intent(this, TimeTableActivity.class));
    }

    /**
     * Each call appends one button to the entries layout, so buttons appear in the order of the
     * addEntry calls; every click starts the same Intent object.
     */
    private void addEntry(int textRes, final Intent intent) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
        ((LinearLayout) findViewById(R.id.entries)).addView(button);
    }

    /**
     * 切换消息和工作页
     */
    public void onTabClicked(View view) {
        // Any view other than btn_work maps to page 0; clicking the current tab returns early,
        // leaving the pages and colours untouched.
        int index = view.getId() == R.id.btn_work ? 1 : 0;
        if (index == currentTabIndex) {
            return;
        }
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // Hides the old page and shows the new one in one transaction, then recolours both
        // buttons; currentTabIndex is updated last because these lines still need the old index.
        trx.hide(fragments[currentTabIndex]).show(fragments[index]).commit();
        mTabs[currentTabIndex].setTextColor(getResources().getColor(R.color.main_tab_normal));
        mTabs[index].setTextColor(getResources().getColor(R.color.main_tab_selected));
        currentTabIndex = index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadLabel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 刷新消息页的未读数
     */
    public static void updateUnreadLabel() {
        if (instance == null) {
            return;
        }
        // A count of 0 hides the badge with INVISIBLE, which keeps its layout space; for example 3
        // unread messages show "3".
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        if (count > 0) {
            instance.unreadLabel.setText(String.valueOf(count));
            instance.unreadLabel.setVisibility(View.VISIBLE);
        } else {
            instance.unreadLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新消息页：会话和公众号（推送文章到达时）
     */
    public static void refreshConversationList() {
        if (instance != null) {
            ((ConversationListFragment) instance.fragments[0]).refresh();
        }
    }

    /**
     * 获取作业、通知推送用的三个群id：编辑作业群、作业记录群、通知记录群
     */
    public static void getGroupIdForPushInfo() {
        new Thread() {
            public void run() {
                QqUserInfo userInfo = (QqUserInfo) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                        SharedPreferencesUtil.name.SYSUSERINFO);
                // With no saved user info there is no user id to send, so the thread ends without
                // a request.
                if (userInfo == null) {
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("processor.currentUserId", userInfo.getUserid());
                CommonRequest request = new CommonRequest(Constants.Api.Http.QQ_GETGROUPIDFORPUSHINFO,
                        params, GroupResponse.class);
                try {
                    GroupResponse response = (GroupResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                    // Ids are stored only when exactly three come back, in fixed order: index 0 is
                    // the editing group, 1 the homework record group, 2 the notice record group;
                    // any other count, or an HTTP error, leaves previously stored ids as they
                    // were.
                    if (response != null && response.getGroupidList() != null && response.getGroupidList().size() == 3) {
                        List<String> ids = response.getGroupidList();
                        SharedPreferencesUtil.saveObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.LEAVEHOMEWORKID, ids.get(0));
                        SharedPreferencesUtil.saveObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.HOMEWORKRECORDID, ids.get(1));
                        SharedPreferencesUtil.saveObject(DemoApplication.getInstance(), SharedPreferencesUtil.name.NOTICERECORDID, ids.get(2));
                    }
                } catch (HttpApiException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
