/*
 * Robolectric tests that work through GroupDetailsActivity for class, work and friend groups, and
 * through SingleChatDetailsActivity for a single member. Each test makes its users and groups,
 * logs in and then opens the details screen with openDetails, which goes through the chat screen
 * and waits for the member sync to end. The grid helpers rely on a layout in which the member
 * cells are followed by exactly two extra cells: an add cell and then a delete-mode cell.
 * Assertions read the chat service store (ChatStore, EMGroupManager), the server Store and
 * DemoHelper's saved settings, so each one shows where a change has landed.
 */
package com.prividor.qq.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chat.ChatStore;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseSwitchButton;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoHelper;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group details on a class, a work and a friend group; user details from a member. */
public class GroupDetailsTest extends AppTest {

    /** Opens the group chat, then its details from the title bar, and waits for the member sync. */
    private GroupDetailsActivity openDetails(String groupId) {
        // chatType 2 marks a group chat, and the group id travels as userId, the same extras the
        // group list sends.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("userId", groupId).putExtra("chatType", 2)).setup().get();
        chat.findViewById(R.id.right_button).performClick();
        final GroupDetailsActivity gd = next(chat, GroupDetailsActivity.class);
        // The progress bar hides once the member sync is done. Reading the grid before that could
        // see stale counts.
        waitFor(() -> gd.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return gd;
    }

    private static View cell(GroupDetailsActivity gd, int position) {
        GridView grid = (GridView) gd.findViewById(R.id.gridview);
        // Builds a fresh cell view for the position, so a click reaches the adapter's current
        // listener for that member or button.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.button_avatar);
    }

    /** The grid position of this member's cell. */
    private static int at(GroupDetailsActivity gd, String member) {
        GridView grid = (GridView) gd.findViewById(R.id.gridview);
        // Stops two short of the count to skip the add and delete cells. For example, with 2
        // members the count is 4 and only positions 0 and 1 are searched.
        for (int i = 0; i < grid.getAdapter().getCount() - 2; i++) {
            if (member.equals(grid.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + member);
    }

    private static int cells(GroupDetailsActivity gd) {
        return ((GridView) gd.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button work is posted to the main looper, so idling it lets the click take
        // effect before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves or dissolves through ExitGroupDialog and waits until the details screen closes. */
    private void exitThroughDialog(GroupDetailsActivity gd, int button, String hint) {
        gd.findViewById(button).performClick();
        // ExitGroupDialog is an activity started for a result. returnTo delivers its choice back
        // to the details screen, which then leaves or dissolves asynchronously.
        ExitGroupDialog dialog = next(gd, ExitGroupDialog.class);
        assertEquals(hint, text(dialog, R.id.tv_text));
        dialog.findViewById(R.id.btn_exit).performClick();
        returnTo(gd, dialog);
        waitFor(gd::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(gd).getResultCode());
    }

    @Test
    public void classGroup_subjectMembersLeaveAndDissolve() {
        QqUserInfo owner = newUser("班主任"), parent = newUser("家长"), other = newUser("老师");
        String gid = makeGroup(owner, "1", parent.getPhonenum(), "school", "school01", "schoolid", "105", "grade", "k1",
                "clazz", "c1", "area", "110100", "duty", "语文");
        login(owner);
        ChatStore.addContact(owner.getPhonenum(), other.getPhonenum());
        GroupDetailsActivity gd = openDetails(gid);
        String name = EMGroupManager.getInstance().getGroup(gid).getGroupName();
        // The title begins with the group name and the member count, here 2 for owner and parent.
        assertTrue(text(gd, R.id.title_textview).startsWith(name + "(2"));
        // Two member cells plus the add and delete cells.
        assertEquals(4, cells(gd));
        // For this class group the rename row is hidden, whereas the work and friend owners below
        // see it.
        assertEquals(View.GONE, gd.findViewById(R.id.rl_change_group_name).getVisibility());
        waitFor(() -> "语文".equals(text(gd, R.id.subject_textview)));

        // my subject through SetDutyActivity
        gd.findViewById(R.id.group_js_subject).performClick();
        SetDutyActivity sd = next(gd, SetDutyActivity.class);
        ListView list = (ListView) sd.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        sd.findViewById(R.id.right_button).performClick();
        // Confirming before any subject is chosen shows an alert and does not close the screen.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Chooses the row at position 2. The later wait expects the subject to become "数学".
        list.performItemClick(null, 2, 2);
        sd.findViewById(R.id.right_button).performClick();
        returnTo(gd, sd);
        waitFor(() -> "数学".equals(text(gd, R.id.subject_textview)));

        // add a contact through GroupSelectMemebersActivity (server first, then the chat service)
        cell(gd, cells(gd) - 2).performClick();
        GroupSelectMemebersActivity gsm = next(gd, GroupSelectMemebersActivity.class);
        ListView contacts = (ListView) gsm.findViewById(R.id.list);
        // The owner's only contact outside the group is other, because the parent is already a
        // member.
        assertEquals(1, contacts.getAdapter().getCount());
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        ImageView tick = (ImageView) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.checkbox_imageview);
        // Clicking the row must redraw it ticked, so a freshly built view shows the tick.
        assertEquals(R.drawable.ease_dx_checkbox_on, shadowOf(tick.getBackground()).getCreatedFromResId()); // drawn again
        gsm.findViewById(R.id.right_button).performClick();
        returnTo(gd, gsm);
        waitFor(() -> ChatStore.membersOf(gid).contains(other.getPhonenum()) && cells(gd) == 5);
        // The count of 3 must be there as soon as the add succeeds, which shows the add sets the
        // title itself.
        assertEquals(name + "(3人)", text(gd, R.id.title_textview)); // set by the add itself

        // remove him again in delete mode
        cell(gd, cells(gd) - 1).performClick();
        cell(gd, at(gd, other.getPhonenum())).performClick();
        // Removal drops the count from 5 back to 4 cells, and other must leave the chat service's
        // member list.
        waitFor(() -> !ChatStore.membersOf(gid).contains(other.getPhonenum()) && cells(gd) == 4);

        // the parent leaves
        login(parent);
        // A plain member's view shows the leave button and hides the blacklist row.
        GroupDetailsActivity mine = openDetails(gid);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_exit_grp).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rl_blacklist).getVisibility());
        exitThroughDialog(mine, R.id.btn_exit_grp, gd.getString(R.string.exit_group_hint));
        assertFalse(ChatStore.membersOf(gid).contains(parent.getPhonenum()));

        // the owner dissolves
        login(owner);
        // Dissolving must empty the group's member list on the chat service.
        exitThroughDialog(openDetails(gid), R.id.btn_exitdel_grp, gd.getString(R.string.dissolution_group_hint));
        assertTrue(ChatStore.membersOf(gid).isEmpty());
    }

    @Test
    public void workGroup_ownerInfoRenameAndOwnerTransfer() {
        QqUserInfo owner = newUser("主任"), member = newUser("干事");
        String gid = makeGroup(owner, "2", member.getPhonenum(), "groupname", "教务处", "ownername", "", "duty", "校长",
                "owneremail", "a@b.cn");
        login(owner);
        GroupDetailsActivity gd = openDetails(gid);
        // The owner block appears only after the server's group info has loaded.
        waitFor(() -> gd.findViewById(R.id.group_qz_name_relativelayout).getVisibility() == View.VISIBLE);
        assertEquals("校长", text(gd, R.id.zwname_textview));
        assertEquals("a@b.cn", text(gd, R.id.email_textview));

        gd.findViewById(R.id.group_qz_name_relativelayout).performClick();
        // A blank name is refused with a toast. The later input keeps its characters minus the
        // space, so "王 老师" is stored as "王老师".
        enter("  ");
        assertEquals("群主姓名不能为空", ShadowToast.getTextOfLatestToast());
        gd.findViewById(R.id.group_qz_name_relativelayout).performClick();
        enter("王 老师");
        waitFor(() -> "王老师".equals(text(gd, R.id.qzname_textview)));
        gd.findViewById(R.id.group_email_name_relativelayout).performClick();
        enter("not-an-email");
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // The server is read directly to show that the name change was saved there and that the
        // invalid email left the stored one unchanged.
        GroupResponse info = call("App/QqEasemobController/getQqGroupInfo.json", params("easemobid", gid), GroupResponse.class);
        assertEquals("王老师", info.getQqGroupInfo().getOwnername());
        assertEquals("a@b.cn", info.getQqGroupInfo().getOwneremail());

        // rename: the chat title follows
        assertEquals(View.VISIBLE, gd.findViewById(R.id.rl_change_group_name).getVisibility());
        gd.findViewById(R.id.rl_change_group_name).performClick();
        enter("新 教务处");
        // Renaming closes the screen with RESULT_CHANGEGROUPNAME and the new name as an extra, so
        // the chat screen can update its title. The space is dropped here too.
        waitFor(gd::isFinishing);
        assertEquals(GroupDetailsActivity.RESULT_CHANGEGROUPNAME, shadowOf(gd).getResultCode());
        assertEquals("新教务处", shadowOf(gd).getResultIntent().getStringExtra("groupname"));
        assertEquals("新教务处", EMGroupManager.getInstance().getGroup(gid).getGroupName());

        // transfer the owner: CreateGroupActivity picks one member
        GroupDetailsActivity gd2 = openDetails(gid);
        gd2.findViewById(R.id.group_modify_relativelayout).performClick();
        // The owner is picked through CreateGroupActivity in single-select mode. Rather than
        // driving that screen, the test feeds back its result with the chosen id in
        // singleselectid.
        Intent pick = shadowOf(gd2).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("true", pick.getStringExtra("singleselect"));
        shadowOf(gd2).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("singleselectid", member.getPhonenum()));
        waitFor(gd2::isFinishing);
        assertEquals(GroupDetailsActivity.RESULT_CHANGEGROUPOWNER, shadowOf(gd2).getResultCode());
        assertEquals(member.getPhonenum(), EMGroupManager.getInstance().getGroup(gid).getOwner());
    }

    @Test
    public void friendGroup_blockBlacklistHistoryQrAndReport() throws Exception {
        QqUserInfo owner = newUser("群主"), a = newUser("甲"), b = newUser("乙"), c = newUser("丙");
        String gid = makeGroup(owner, "3", a.getPhonenum() + "," + b.getPhonenum() + "," + c.getPhonenum(),
                "groupname", "好友群");
        login(owner);
        GroupDetailsActivity gd = openDetails(gid);
        assertEquals(View.VISIBLE, gd.findViewById(R.id.btn_exitdel_grp).getVisibility());
        assertEquals(View.GONE, gd.findViewById(R.id.group_js_subject).getVisibility());

        // block the group's messages; kept after the screen is opened again
        gd.findViewById(R.id.rl_switch_block_groupmsg).performClick();
        assertTrue(DemoHelper.getInstance().demoModel.getDisabledGroups().contains(gid));
        // The block is kept in DemoHelper's model, so a newly opened details screen shows the
        // switch on.
        assertEquals("开", ((EaseSwitchButton) openDetails(gid).findViewById(R.id.switch_btn)).getText().toString());

        // remove a member (chat service only)
        cell(gd, cells(gd) - 1).performClick();
        cell(gd, at(gd, a.getPhonenum())).performClick();
        // Four members plus two extra cells make 6. Removing a leaves 5.
        waitFor(() -> !ChatStore.membersOf(gid).contains(a.getPhonenum()) && cells(gd) == 5);

        // long presses put two members on the blacklist, then one is taken off it
        cell(gd, at(gd, b.getPhonenum())).performLongClick();
        waitFor(() -> cells(gd) == 4);
        cell(gd, at(gd, c.getPhonenum())).performLongClick();
        waitFor(() -> cells(gd) == 3);
        gd.findViewById(R.id.rl_blacklist).performClick();
        GroupBlacklistActivity bl = next(gd, GroupBlacklistActivity.class);
        ListView blocked = (ListView) bl.findViewById(R.id.list);
        waitFor(() -> blocked.getAdapter().getCount() == 2);
        // Tapping a blocked row asks for confirmation, and confirm() removes that member from the
        // list, leaving one blocked user.
        blocked.performItemClick(null, 0, 0);
        confirm();
        waitFor(() -> blocked.getAdapter().getCount() == 1);
        assertEquals(1, EMGroupManager.getInstance().getBlockedUsers(gid).size());

        // clear the history
        EMChatManager.getInstance().getConversation(gid).addMessage(EMMessage.createSendMessage(EMMessage.Type.TXT));
        gd.findViewById(R.id.clear_all_history).performClick();
        confirm();
        assertEquals(0, EMChatManager.getInstance().getConversation(gid).getAllMessages().size());

        // the QR code
        gd.findViewById(R.id.group_ewm_relativelayout).performClick();
        EwmActivity ewm = next(gd, EwmActivity.class);
        // The QR payload joins a fixed prefix, the group id and the group name with underscores,
        // and the image view must hold a rendered bitmap.
        assertEquals("qiaoqiaogroupid_" + gid + "_好友群", ewm.getIntent().getStringExtra("ewm"));
        assertNotNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) ewm.findViewById(R.id.erweimaimg)).getDrawable()).getBitmap());

        // report the group
        gd.findViewById(R.id.group_report_relativelayout).performClick();
        ReportActivity report = next(gd, ReportActivity.class);
        report.findViewById(R.id.right_button).performClick();
        // An empty report is refused with an alert. The typed reason is then stored trimmed, with
        // type "2" for a group report.
        assertEquals(gd.getString(R.string.please_report_content), alertText());
        type(report, R.id.report_edittext, " 广告 ");
        report.findViewById(R.id.right_button).performClick();
        waitFor(report::isFinishing);
        List<Map<String, String>> all = Store.get().accusations();
        Map<String, String> last = all.get(all.size() - 1);
        assertEquals(gid, last.get("businessid"));
        assertEquals("2", last.get("type"));
        assertEquals("广告", last.get("accusationreason"));
    }

    @Test
    public void groupWithoutDescription_opensForTheOwnerAndClosingDropsItsListener() {
        QqUserInfo owner = newUser("群主"), member = newUser("成员");
        // Created straight on the chat service with a null description, so none of the class, work
        // or friend kinds applies. The owner still gets the rename row.
        String gid = ChatStore.createGroup("闲聊", null, owner.getPhonenum(), Arrays.asList(member.getPhonenum()), true);
        String other = makeGroup(newUser("老师"), "3", owner.getPhonenum(), "groupname", "别的群");
        login(owner);
        ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("groupId", gid)).setup();
        assertEquals(View.VISIBLE, details.get().findViewById(R.id.rl_change_group_name).getVisibility());

        details.pause().stop().destroy();
        // This membership change comes after the page is destroyed. If its group listener were
        // still registered it could react, so the page must not start finishing.
        ChatStore.removeMember(other, owner.getPhonenum()); // the closed page no longer hears it
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(details.get().isFinishing());
    }

    @Test
    public void userDetails_fromMember_addFriendBlockReport() {
        QqUserInfo owner = newUser("群主"), friend = newUser("小明同学");
        String gid = makeGroup(owner, "3", friend.getPhonenum(), "groupname", "同学群");
        login(owner);
        GroupDetailsActivity gd = openDetails(gid);
        int friendCell = at(gd, friend.getPhonenum());
        cell(gd, friendCell).performClick();
        SingleChatDetailsActivity scd = next(gd, SingleChatDetailsActivity.class);
        // Opening a member from the group grid passes type "2"; the single chat below uses type
        // "3".
        assertEquals("2", scd.getIntent().getStringExtra("type"));
        assertEquals("小明同学", text(scd, R.id.user_nickname));

        // avatar
        scd.findViewById(R.id.user_head_avatar).performClick();
        assertEquals(friend.getPhonenum(), next(scd, ViewPicActivity.class).getIntent().getStringExtra("userid"));

        // add as a friend
        assertEquals(View.VISIBLE, scd.findViewById(R.id.btn_add_firend).getVisibility());
        scd.findViewById(R.id.btn_add_firend).performClick();
        waitForToast(scd.getString(R.string.send_successful));
        assertTrue(DemoHelper.getInstance().getContactList().containsKey(friend.getPhonenum()));
        // The same cell is reopened after the friend request. Now that he is a contact, the
        // send-message button is shown.
        cell(gd, friendCell).performClick();
        SingleChatDetailsActivity again = next(gd, SingleChatDetailsActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_send_message).getVisibility());
        again.findViewById(R.id.btn_send_message).performClick();
        assertEquals(friend.getPhonenum(), shadowOf(again).getNextStartedActivity().getStringExtra("userId"));

        // from the single chat (type "3"): clear the history, block his messages (kept when opened again)
        Intent single = new Intent().putExtra("userid", friend.getPhonenum()).putExtra("type", "3");
        SingleChatDetailsActivity chat = Robolectric.buildActivity(SingleChatDetailsActivity.class, single).setup().get();
        EMChatManager.getInstance().getConversation(friend.getPhonenum()).addMessage(EMMessage.createSendMessage(EMMessage.Type.TXT));
        chat.findViewById(R.id.clear_all_history).performClick();
        confirm();
        assertEquals(0, EMChatManager.getInstance().getConversation(friend.getPhonenum()).getAllMessages().size());
        chat.findViewById(R.id.rl_switch_block_groupmsg).performClick();
        // Blocking a single user goes into the disabled ids, kept apart from the disabled groups,
        // and a reopened screen shows the switch on.
        assertTrue(DemoHelper.getInstance().demoModel.getDisabledIds().contains(friend.getPhonenum()));
        SingleChatDetailsActivity reopened = Robolectric.buildActivity(SingleChatDetailsActivity.class, single).setup().get();
        assertEquals("开", ((EaseSwitchButton) reopened.findViewById(R.id.switch_btn)).getText().toString());

        // report him (the report screen itself is tested with the group's)
        reopened.findViewById(R.id.group_report_relativelayout).performClick();
        Intent report = next(reopened, ReportActivity.class).getIntent();
        assertEquals(friend.getPhonenum(), report.getStringExtra("name")); // no remark: his chat name
        assertEquals(friend.getPhonenum(), report.getStringExtra("id"));
        // A user report passes type "1", with his id and his display name, which falls back to the
        // phone number when no remark is set.
        assertEquals("1", report.getStringExtra("type"));
    }
}
