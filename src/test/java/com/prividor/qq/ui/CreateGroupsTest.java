package com.prividor.qq.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.easemob.chat.ChatStore;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.prividor.qq.AppTest;
import com.prividor.qq.R;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6-J9: creating class, work and friend groups, and the group list. */
public class CreateGroupsTest extends AppTest {

    /** The user logged in, with two contacts on the chat service. */
    private QqUserInfo me;
    private QqUserInfo a;
    private QqUserInfo b;

    private void loginWithTwoContacts() {
        me = newUser("王老师");
        a = newUser("张家长");
        b = newUser("李家长");
        ChatStore.addContact(me.getPhonenum(), a.getPhonenum());
        ChatStore.addContact(me.getPhonenum(), b.getPhonenum());
        login(me);
    }

    /** The screen the activity started last (and now runs), checked to be of this class. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the finished child's result to its parent, as the system does. */
    private static void returnTo(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(child.getClass().getName(), started.intent.getComponent().getClassName());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String name = item instanceof DataCommon ? ((DataCommon) item).getName()
                    : item instanceof QqGroupEasemob ? ((QqGroupEasemob) item).getGroupname() : null;
            if (text.equals(name)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void tapContact(ListView list, String phone) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (phone.equals(((com.easemob.easeui.domain.EaseUser) list.getAdapter().getItem(i)).getUsername())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no contact " + phone);
    }

    /** Ticks the contacts in CreateGroupActivity and creates; waits until it closes. */
    private static CreateGroupActivity pickMembersAndCreate(CreateGroupActivity pick, String... phones) {
        ListView list = (ListView) pick.findViewById(R.id.list);
        for (String phone : phones) {
            tapContact(list, phone);
        }
        pick.findViewById(R.id.right_button).performClick();
        waitFor(pick::isFinishing);
        assertEquals(CreateGroupActivity.CREATEGROUPSUCCESS, shadowOf(pick).getResultCode());
        return pick;
    }

    private EMGroup onlyGroup(String description) {
        EMGroup found = null;
        for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
            if (description.equals(g.getDescription())) {
                assertNull("one group of " + description, found);
                found = g;
            }
        }
        assertTrue("group of " + description, found != null);
        return found;
    }

    private GroupsActivity groups() {
        return Robolectric.buildActivity(GroupsActivity.class).setup().get();
    }

    @Test
    public void j6ClassGroupForCitySchoolAndSubjectWithTwoMembers() {
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        groups.findViewById(R.id.class_item).performClick();
        CreateGroupSelectCityActivity city = next(groups, CreateGroupSelectCityActivity.class);
        ListView cities = (ListView) city.findViewById(R.id.list);
        waitFor(() -> cities.getAdapter().getCount() > 1);
        tapRow(cities, "北京");

        CreateGroupSelectSchoolActivity school = next(city, CreateGroupSelectSchoolActivity.class);
        ListView schools = (ListView) school.findViewById(R.id.list);
        waitFor(() -> schools.getAdapter().getCount() > 1);
        tapRow(schools, "北京第一中学");

        CreateGroupSelectSubjectActivity subject = next(school, CreateGroupSelectSubjectActivity.class);
        waitFor(() -> subject.findViewById(R.id.list) instanceof ListView
                && ((ListView) subject.findViewById(R.id.list)).getAdapter() != null);
        tapRow((ListView) subject.findViewById(R.id.list), "数学");
        subject.findViewById(R.id.right_button).performClick();

        CreateGroupActivity pick = pickMembersAndCreate(next(subject, CreateGroupActivity.class),
                a.getPhonenum(), b.getPhonenum());
        returnTo(subject, pick);
        assertTrue(subject.isFinishing());
        returnTo(school, subject);
        assertTrue(school.isFinishing());
        returnTo(city, school);
        assertTrue(city.isFinishing());

        EMGroup group = onlyGroup(MainActivity.DESC_CLASS);
        assertEquals("北京第一中学高二3班", group.getGroupName());
        assertEquals(new java.util.HashSet<String>(Arrays.asList(me.getPhonenum(), a.getPhonenum(), b.getPhonenum())),
                new java.util.HashSet<String>(group.getMembers()));
    }

    @Test
    public void j7WorkGroup() {
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        groups.findViewById(R.id.work_item).performClick();
        CreateWorkGroupActivity work = next(groups, CreateWorkGroupActivity.class);
        ((EditText) work.findViewById(R.id.edit_group_name)).setText("教研组");
        ((EditText) work.findViewById(R.id.realname_edittext)).setText("王芳");
        ((EditText) work.findViewById(R.id.duties_edittext)).setText("组长");
        ((EditText) work.findViewById(R.id.email_edittext)).setText("wangfang@school.cn");
        work.findViewById(R.id.right_button).performClick();

        CreateGroupActivity pick = pickMembersAndCreate(next(work, CreateGroupActivity.class), a.getPhonenum());
        returnTo(work, pick);
        assertTrue(work.isFinishing());

        EMGroup group = onlyGroup(MainActivity.DESC_WORK);
        assertEquals("教研组", group.getGroupName());
        assertEquals(Arrays.asList(me.getPhonenum(), a.getPhonenum()), sorted(group.getMembers(), me));
    }

    @Test
    public void j8FriendGroup() {
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        groups.findViewById(R.id.firend_item).performClick();
        CreateFirendGroupActivity firend = next(groups, CreateFirendGroupActivity.class);
        ((EditText) firend.findViewById(R.id.edit_group_name)).setText("周末爬山");
        firend.findViewById(R.id.right_button).performClick();

        CreateGroupActivity pick = pickMembersAndCreate(next(firend, CreateGroupActivity.class), b.getPhonenum());
        returnTo(firend, pick);
        assertTrue(firend.isFinishing());

        EMGroup group = onlyGroup(MainActivity.DESC_FIREND);
        assertEquals("周末爬山", group.getGroupName());
        assertEquals(Arrays.asList(me.getPhonenum(), b.getPhonenum()), sorted(group.getMembers(), me));
    }

    /** The members, the owner first. */
    private static List<String> sorted(List<String> members, QqUserInfo owner) {
        List<String> list = new ArrayList<String>(members);
        list.remove(owner.getPhonenum());
        java.util.Collections.sort(list);
        list.add(0, owner.getPhonenum());
        return list;
    }

    @Test
    public void j9AllThreeInTheListFilterableEachOpeningItsChat() {
        loginWithTwoContacts();
        String[][] made = {
                {"1", "qqGroupInfo.school", "school04", "qqGroupInfo.schoolid", "101", "qqGroupInfo.grade", "h1",
                        "qqGroupInfo.clazz", "c1", "qqGroupInfo.area", "110100", "qqGroupInfo.duty", "语文"},
                {"2", "qqGroupInfo.groupname", "年级组", "qqGroupInfo.ownername", "王芳", "qqGroupInfo.duty", "组长",
                        "qqGroupInfo.owneremail", "wf@school.cn"},
                {"3", "qqGroupInfo.groupname", "羽毛球"}};
        for (String[] g : made) {
            List<String> p = new ArrayList<String>(Arrays.asList(g).subList(1, g.length));
            p.addAll(Arrays.asList("qqGroupInfo.type", g[0], "qqGroupInfo.userid", me.getUserid(),
                    "members", a.getPhonenum()));
            GroupResponse r = call(Constants.Api.Http.QQ_SAVEQQGROUPINFO, params(p.toArray(new String[0])),
                    GroupResponse.class);
            assertTrue(r.getOpflag());
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout entries = (LinearLayout) main.findViewById(R.id.entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if ("我的群组".equals(((Button) entries.getChildAt(i)).getText().toString())) {
                entries.getChildAt(i).performClick();
            }
        }
        GroupsActivity groups = next(main, GroupsActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);

        ((EditText) groups.findViewById(R.id.query)).setText("羽毛");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("羽毛球", ((QqGroupEasemob) list.getAdapter().getItem(0)).getGroupname());
        ((EditText) groups.findViewById(R.id.query)).setText("");
        waitFor(() -> list.getAdapter().getCount() == 3);

        for (String name : new String[]{"北京第一中学高一1班", "年级组", "羽毛球"}) {
            tapRow(list, name);
            Intent chat = shadowOf(groups).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(2, chat.getIntExtra("chatType", 0));
            assertEquals(name, EMGroupManager.getInstance().getGroup(chat.getStringExtra("userId")).getGroupName());
        }
    }

    @Test
    public void publicGroupsListsOthersGroupsAndTappingJoinsAndOpensTheChat() {
        QqUserInfo other = newUser("赵老师");
        assertTrue(call(Constants.Api.Http.QQ_SAVEQQGROUPINFO, params("qqGroupInfo.type", "3",
                "qqGroupInfo.userid", other.getUserid(), "qqGroupInfo.groupname", "读书会", "members", ""),
                GroupResponse.class).getOpflag());
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        groups.onPublicGroups(null);
        PublicGroupsActivity pub = next(groups, PublicGroupsActivity.class);
        ListView list = (ListView) pub.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        tapRow(list, "读书会");
        waitFor(() -> ChatActivity.class.getName().equals(
                shadowOf(pub).peekNextStartedActivity().getComponent().getClassName()));
        String gid = shadowOf(pub).getNextStartedActivity().getStringExtra("userId");
        assertEquals("读书会", EMGroupManager.getInstance().getGroup(gid).getGroupName());
        assertTrue(ChatStore.membersOf(gid).contains(me.getPhonenum()));
    }

    @Test
    public void missingGroupNameAndBadEmailShowTheirMessage() {
        loginWithTwoContacts();
        CreateWorkGroupActivity work = Robolectric.buildActivity(CreateWorkGroupActivity.class).setup().get();
        ((EditText) work.findViewById(R.id.realname_edittext)).setText("王芳");
        ((EditText) work.findViewById(R.id.duties_edittext)).setText("组长");
        ((EditText) work.findViewById(R.id.email_edittext)).setText("wangfang.school.cn");
        work.findViewById(R.id.right_button).performClick();
        assertEquals(work.getString(R.string.Group_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) work.findViewById(R.id.edit_group_name)).setText("教研组");
        work.findViewById(R.id.right_button).performClick();
        assertEquals(work.getString(R.string.enter_email_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(work).getNextStartedActivity());

        CreateFirendGroupActivity firend = Robolectric.buildActivity(CreateFirendGroupActivity.class).setup().get();
        firend.findViewById(R.id.right_button).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(firend).getNextStartedActivity());
    }
}
