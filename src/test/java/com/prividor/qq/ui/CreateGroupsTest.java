/*
 * Robolectric tests that drive the group-creation screens and the group lists through real clicks,
 * then check the chat service's group store and the saved preferences. Most tests start from
 * loginWithTwoContacts, which fills the fields shared by all of them. Each creation path (the
 * class guide from the main screen, the work form and the friend form) ends in
 * CreateGroupActivity, where pickMembersAndCreate ticks contacts and waits for the screen to
 * close. After that, returnTo hands each closed screen's result back to the screen below it, and
 * assertOnlyGroup finds the new group by its description.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ChatStore;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.entity.QqGroupEasemob;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating class, work and friend groups, and the group list. */
public class CreateGroupsTest extends AppTest {

    /** The user logged in, with two contacts on the chat service. */
    private QqUserInfo me;
    /**
     * The two contacts. Tests pick them by phone number, and assertOnlyGroup expects them as
     * members next to me.
     */
    private QqUserInfo a;
    private QqUserInfo b;

    /**
     * Must run before any test opens a screen: the contacts are stored for me's phone number and
     * only then is me logged in.
     */
    private void loginWithTwoContacts() {
        me = newUser("王老师");
        a = newUser("张家长");
        b = newUser("李家长");
        ChatStore.addContact(me.getPhonenum(), a.getPhonenum());
        ChatStore.addContact(me.getPhonenum(), b.getPhonenum());
        login(me);
    }

    /**
     * Rows hold different item types depending on the list: a DataCommon on the city, school and
     * subject screens, and a QqGroupEasemob on the public group list. Any other item gets a null
     * name that never matches. Only the first row whose name matches is tapped, and a missing row
     * fails the test.
     */
    private static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String name = item instanceof DataCommon ? ((DataCommon) item).getName()
                    : item instanceof QqGroupEasemob ? ((QqGroupEasemob) item).getGroupname() : null;
            if (text.equals(name)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Every row of the contact picker is cast to EaseUser and matched on its username, which is
     * the phone number.
     */
    private static void tapContact(ListView list, String phone) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (phone.equals(((EaseUser) list.getAdapter().getItem(i)).getUsername())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no contact " + phone);
    }

    /** Ticks the contacts in CreateGroupActivity and creates; waits until it closes. */
    private static CreateGroupActivity pickMembersAndCreate(CreateGroupActivity pick, String... phones) {
        // Each tap toggles a tick, so passing the same phone twice would untick it again.
        ListView list = (ListView) pick.findViewById(R.id.list);
        for (String phone : phones) {
            tapContact(list, phone);
        }
        pick.findViewById(R.id.right_button).performClick();
        // The creation finishes asynchronously, so the result code is read only after the screen
        // has begun finishing.
        waitFor(pick::isFinishing);
        assertEquals(CreateGroupActivity.CREATEGROUPSUCCESS, shadowOf(pick).getResultCode());
        return pick;
    }

    /** The one group of this kind that the user is in, checked to have this name and these members. */
    private static void assertOnlyGroup(String description, String name, String... members) {
        // Selects groups by description, which is how the class, work and friend kinds are told
        // apart. A second match fails on assertNull. If nothing matches, found stays null and the
        // name check throws.
        EMGroup found = null;
        for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
            if (description.equals(g.getDescription())) {
                assertNull("one group of " + description, found);
                found = g;
            }
        }
        assertEquals(name, found.getGroupName());
        // Members are compared as sets, so their order in the group does not matter, but the
        // creator must be among them.
        assertEquals(new HashSet<String>(Arrays.asList(members)), new HashSet<String>(found.getMembers()));
    }

    /**
     * Enters GroupsActivity through the main menu entry for group chat, which is the path every
     * list and creation test uses.
     */
    private static GroupsActivity groups() {
        return open(entry(R.string.group_chat), GroupsActivity.class);
    }

    @Test
    public void classGroupFromTheMainScreensGuideWithTwoMembers() {
        loginWithTwoContacts();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.createbutton_textview).performClick();
        // Tapping the create button is expected to store "0" under CREATECLASS before the guide
        // opens.
        assertEquals("0", SharedPreferencesUtil.getObject(main, SharedPreferencesUtil.name.CREATECLASS));
        CreateGroupSelectCityActivity city = next(main, CreateGroupSelectCityActivity.class);
        ListView cities = (ListView) city.findViewById(R.id.list);
        // The adapter is filled asynchronously. A count above one is taken as a sign that it holds
        // real rows and not just a header.
        waitFor(() -> cities.getAdapter().getCount() > 1);
        tapRow(cities, "北京");

        CreateGroupSelectSchoolActivity school = next(city, CreateGroupSelectSchoolActivity.class);
        ListView schools = (ListView) school.findViewById(R.id.list);
        waitFor(() -> schools.getAdapter().getCount() > 1);
        tapRow(schools, 0); // the header row holds no school
        // A header tap must start nothing, otherwise the next call would open a stray activity.
        assertNull(shadowOf(school).peekNextStartedActivity());
        tapRow(schools, "北京第一中学");

        CreateGroupSelectSubjectActivity subject = next(school, CreateGroupSelectSubjectActivity.class);
        // The subject list may not exist or have an adapter at first, so both conditions are
        // polled together.
        waitFor(() -> subject.findViewById(R.id.list) instanceof ListView
                && ((ListView) subject.findViewById(R.id.list)).getAdapter() != null);
        tapRow((ListView) subject.findViewById(R.id.list), "数学");
        subject.findViewById(R.id.right_button).performClick();

        CreateGroupActivity pick = pickMembersAndCreate(next(subject, CreateGroupActivity.class),
                a.getPhonenum(), b.getPhonenum());
        // Results are passed back in reverse order of opening. The city screen finishing shows
        // that the success code travelled back through all three screens.
        returnTo(subject, pick);
        returnTo(school, subject);
        returnTo(city, school);
        assertTrue(city.isFinishing());
        // No grade or class was picked on screen, yet the expected name joins the school with a
        // grade and class.
        assertOnlyGroup(MainActivity.DESC_CLASS, "北京第一中学高二3班", me.getPhonenum(), a.getPhonenum(), b.getPhonenum());
    }

    @Test
    public void workGroup() {
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        groups.findViewById(R.id.work_item).performClick();
        CreateWorkGroupActivity work = next(groups, CreateWorkGroupActivity.class);
        type(work, R.id.edit_group_name, "教研组");
        type(work, R.id.realname_edittext, "王芳");
        type(work, R.id.duties_edittext, "组长");
        type(work, R.id.email_edittext, "wangfang@school.cn");
        work.findViewById(R.id.right_button).performClick();

        CreateGroupActivity pick = pickMembersAndCreate(next(work, CreateGroupActivity.class), a.getPhonenum());
        returnTo(work, pick);
        assertTrue(work.isFinishing());
        assertOnlyGroup(MainActivity.DESC_WORK, "教研组", me.getPhonenum(), a.getPhonenum());
    }

    @Test
    public void friendGroup() {
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        groups.findViewById(R.id.firend_item).performClick();
        CreateFirendGroupActivity firend = next(groups, CreateFirendGroupActivity.class);
        type(firend, R.id.edit_group_name, "周末爬山");
        firend.findViewById(R.id.right_button).performClick();

        CreateGroupActivity pick = pickMembersAndCreate(next(firend, CreateGroupActivity.class), b.getPhonenum());
        returnTo(firend, pick);
        assertTrue(firend.isFinishing());
        assertOnlyGroup(MainActivity.DESC_FIREND, "周末爬山", me.getPhonenum(), b.getPhonenum());
    }

    @Test
    public void allThreeInTheListFilterableOpeningTheChat() {
        loginWithTwoContacts();
        // The second argument is the group kind code ("1", "2", "3"), which the details tests also
        // pair with class, work and friend groups. The trailing strings are key/value pairs.
        makeGroup(me, "1", a.getPhonenum(), "school", "school04", "schoolid", "101", "grade", "h1", "clazz", "c1",
                "area", "110100", "duty", "语文");
        makeGroup(me, "2", a.getPhonenum(), "groupname", "年级组");
        String badminton = makeGroup(me, "3", a.getPhonenum(), "groupname", "羽毛球");

        GroupsActivity groups = groups();
        ListView list = (ListView) groups.findViewById(R.id.list);
        // All three kinds appear in one list. The query "羽毛" narrows it to the badminton group
        // alone, and clearing the query brings back all three.
        waitFor(() -> list.getAdapter().getCount() == 3);
        type(groups, R.id.query, "羽毛");
        waitFor(() -> list.getAdapter().getCount() == 1);
        tapRow(list, 0);
        Intent chat = shadowOf(groups).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Opening a group chat passes chatType 2 and the group id as userId, the same extras
        // openDetails in the details tests uses.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(badminton, chat.getStringExtra("userId"));
        type(groups, R.id.query, "");
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void publicGroupsListsOthersGroupsAndTappingJoinsAndOpensTheChat() {
        // A group owned by another user, created before me logs in and with an empty member
        // string, so me is not yet a member.
        makeGroup(newUser("赵老师"), "3", "", "groupname", "摄影社");
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        // The public-groups entry has no id of its own. It is found among the siblings of
        // class_item by its text, which assumes every sibling is a TextView.
        ViewGroup header = (ViewGroup) groups.findViewById(R.id.class_item).getParent();
        for (int i = 0; i < header.getChildCount(); i++) {
            if (groups.getString(R.string.public_groups).equals(((TextView) header.getChildAt(i)).getText().toString())) {
                header.getChildAt(i).performClick();
            }
        }
        PublicGroupsActivity pub = next(groups, PublicGroupsActivity.class);
        ListView list = (ListView) pub.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        tapRow(list, "摄影社");
        // Joining is asynchronous. The chat opens only once the join has gone through, after which
        // me must be a member.
        waitFor(() -> shadowOf(pub).peekNextStartedActivity() != null);
        String gid = next(pub, ChatActivity.class).getIntent().getStringExtra("userId");
        assertEquals("摄影社", EMGroupManager.getInstance().getGroup(gid).getGroupName());
        assertTrue(ChatStore.membersOf(gid).contains(me.getPhonenum()));
    }

    /** Whether this contact row shows its tick. */
    private static boolean ticked(View row) {
        // A tick is told apart only by the resource its background drawable was created from.
        Drawable tick = ((ImageView) row.findViewById(R.id.checkbox_imageview)).getBackground();
        return shadowOf(tick).getCreatedFromResId() == R.drawable.ease_dx_checkbox_on;
    }

    @Test
    public void friendGroupTheServerRejectsKeepsItsTicksAndIsNotReportedCreated() {
        loginWithTwoContacts();
        GroupsActivity groups = groups();
        groups.findViewById(R.id.firend_item).performClick();
        CreateFirendGroupActivity firend = next(groups, CreateFirendGroupActivity.class);
        // A blank name passes the friend form and opens the picker. The rejection comes later,
        // when the group is created.
        type(firend, R.id.edit_group_name, "  ");
        firend.findViewById(R.id.right_button).performClick();
        CreateGroupActivity pick = next(firend, CreateGroupActivity.class);

        // a contact ticked before a search stays ticked in the rows the search binds
        ListView list = (ListView) pick.findViewById(R.id.list);
        tapContact(list, a.getPhonenum());
        type(pick, R.id.query, a.getPhonenum());
        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row, so the tick must come from the
        // picker's own selection state and not from a recycled view.
        assertTrue(ticked(list.getAdapter().getView(0, null, list)));

        pick.findViewById(R.id.right_button).performClick();
        waitFor(pick::isFinishing);
        assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
        // The picker still closes, but without the success code. Since its result reaches the
        // friend form, the form stays open.
        assertNotEquals(CreateGroupActivity.CREATEGROUPSUCCESS, shadowOf(pick).getResultCode());
        // The stored user identity must remain "0" after the failed creation.
        assertEquals("0", SharedPreferencesUtil.getObject(pick, SharedPreferencesUtil.name.USERIDENTITY));
        returnTo(firend, pick);
        assertFalse(firend.isFinishing());
    }

    @Test
    public void groupListClosedBeforeItsRefreshEndsStillCachesIt() {
        loginWithTwoContacts();
        makeGroup(me, "3", a.getPhonenum(), "groupname", "篮球");
        // The screen is destroyed at once, before its asynchronous refresh can finish. The cache
        // under GENERALGROUP must still fill with the single group.
        Robolectric.buildActivity(GroupsActivity.class, entry(R.string.group_chat)).create().start().resume()
                .pause().stop().destroy();
        waitFor(() -> {
            List<?> cached = (List<?>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                    SharedPreferencesUtil.name.GENERALGROUP);
            return cached != null && cached.size() == 1;
        });
    }

    @Test
    public void missingGroupNameAndBadEmailShowTheirMessage() {
        loginWithTwoContacts();
        CreateWorkGroupActivity work = Robolectric.buildActivity(CreateWorkGroupActivity.class).setup().get();
        type(work, R.id.realname_edittext, "王芳");
        type(work, R.id.duties_edittext, "组长");
        // The email lacks an at sign. Validation checks the group name before the email, so the
        // first click shows only the name message.
        type(work, R.id.email_edittext, "wangfang.school.cn");
        work.findViewById(R.id.right_button).performClick();
        assertEquals(work.getString(R.string.Group_name_cannot_be_empty), ShadowToast.getTextOfLatestToast());

        type(work, R.id.edit_group_name, "教研组");
        work.findViewById(R.id.right_button).performClick();
        assertEquals(work.getString(R.string.enter_email_error), ShadowToast.getTextOfLatestToast());
        // Neither validation failure may start the member picker.
        assertNull(shadowOf(work).getNextStartedActivity());

        CreateFirendGroupActivity firend = Robolectric.buildActivity(CreateFirendGroupActivity.class).setup().get();
        firend.findViewById(R.id.right_button).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(firend).getNextStartedActivity());
    }
}
