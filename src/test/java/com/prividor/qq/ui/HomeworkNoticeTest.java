/*
 * Drives the homework-and-notice flow through its screens under Robolectric, then checks what
 * reached the chat store. compose opens an entry of the menu screen, writes messages on the leave
 * screen and moves on to group selection. send waits for the selectable groups, clicks rows and
 * presses the right button. record reads a record conversation back through the main chats list.
 * Each test chains compose, then send, then reads the conversations through EMChatManager, using
 * record ids that SharedPreferencesUtil holds.
 */
package com.prividor.qq.ui;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework and notices: compose, pick class groups, forward to them and the record groups, read the records. */
public class HomeworkNoticeTest extends AppTest {

    /** A class group of school 202 made by the teacher, who teaches subject there. */
    private static String classGroup(QqUserInfo teacher, String clazz, String subject, String member) {
        // After the member come key-value pairs, with the subject as "duty"; the subject comes
        // back in the homework header, so "语文" here gives "（语文）" after the date.
        return makeGroup(teacher, "1", member, "school", "school02", "schoolid", "202", "grade", "p6", "clazz", clazz,
                "area", "310100", "duty", subject);
    }

    private static String text(EMMessage m) {
        // The cast assumes a text body, and any other message type would throw ClassCastException
        // here.
        return ((TextMessageBody) m.getBody()).getMessage();
    }

    /** Opens one of 作业通知's entries, writes these messages and goes on to pick the groups. */
    private static SelectHomeworkGroupsActivity compose(HmeworkNoticeActivity menu, int entry, String... texts) {
        menu.findViewById(entry).performClick();
        // Each call opens a fresh leave screen from the same menu, which is why the count check
        // below sees only this call's messages.
        LeaveHomeworkActivity leave = next(menu, LeaveHomeworkActivity.class);
        EditText edit = (EditText) leave.findViewById(R.id.et_sendmessage);
        // Every send click must add exactly one row, because the check after the loop compares the
        // row count with the number of texts.
        for (String t : texts) {
            edit.setText(t);
            leave.findViewById(R.id.btn_send).performClick();
        }
        assertEquals(texts.length, ((ListView) leave.findViewById(R.id.list)).getAdapter().getCount());
        // The draft goes on to the selection screen with it; the second test shows that emptying
        // the draft there stops the send.
        leave.findViewById(R.id.right_button).performClick();
        return next(leave, SelectHomeworkGroupsActivity.class);
    }

    /** Waits for the groups, picks these rows and sends. */
    private static void send(SelectHomeworkGroupsActivity select, int groups, int... rows) {
        final ListView list = (ListView) select.findViewById(R.id.list);
        // The group list is filled after the groups load, so the adapter stays null until then and
        // the count can't be read before this wait.
        waitFor(() -> list.getAdapter() != null);
        // groups is the number of groups the screen offers, e.g. 2 when the teacher made class4
        // and class5.
        assertEquals(groups, list.getAdapter().getCount());
        // Item clicks need laid-out child views, which populateItems creates.
        shadowOf(list).populateItems();
        for (int row : rows) {
            shadowOf(list).performItemClick(row);
        }
        select.findViewById(R.id.right_button).performClick();
        // Sending and finishing are posted to the main looper; idling runs them before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the chats list's row of this group, which opens its record. */
    private static List<String> record(MainActivity main, String groupId, String name) {
        ListView chats = (ListView) main.findViewById(R.id.list);
        // Items that aren't conversations are skipped by the instanceof check, so only a
        // conversation row can match groupId.
        for (int i = 0; i < chats.getCount(); i++) {
            Object item = chats.getItemAtPosition(i);
            if (item instanceof EMConversation && ((EMConversation) item).getUserName().equals(groupId)) {
                // Inflating the row with no convertView gives the displayed name to compare, and
                // the same view is passed to the click.
                View row = chats.getAdapter().getView(i, null, chats);
                assertEquals(name, text(row, R.id.name));
                chats.performItemClick(row, i, i);
                ListView messages = (ListView) next(main, HomeworkRecordActivity.class).findViewById(R.id.list);
                List<String> texts = new ArrayList<String>();
                for (int j = 0; j < messages.getCount(); j++) {
                    // Every message row's content text is collected in list order, so the caller
                    // can compare whole lists.
                    texts.add(text(messages.getAdapter().getView(j, null, messages), R.id.content));
                }
                return texts;
            }
        }
        // Reached only when no conversation in the list has this id, which fails the test.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void homeworkAndNoticeGoToClassGroupsAndShowAsRecords() {
        QqUserInfo parent = newUser("家长");
        QqUserInfo teacher = login(newUser("王老师"));
        String class4 = classGroup(teacher, "c4", "语文", parent.getPhonenum());
        String class5 = classGroup(teacher, "c5", "数学", parent.getPhonenum());
        // Both record ids are read after the groups are made and are compared with the selection
        // screen's target and with the chats list.
        String homeworkRecord = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.HOMEWORKRECORDID);
        String noticeRecord = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.NOTICERECORDID);

        HmeworkNoticeActivity menu = open(entry(R.string.homework_notice), HmeworkNoticeActivity.class);
        SelectHomeworkGroupsActivity select = compose(menu, R.id.leavehomework_linearlayout, "背诵课文", "做练习第3页");
        // The homework entry tells the selection screen to also send to the homework record
        // conversation.
        assertEquals(homeworkRecord, select.getIntent().getStringExtra("targetid"));
        send(select, 2); // nothing picked: an alert, nothing sent
        assertFalse(select.isFinishing());
        // Picking rows 0 and 1 sends to both class groups.
        send(select, 2, 0, 1);
        assertTrue(select.isFinishing());

        // The header starts with today's date in this pattern, e.g. "2024年05月06日".
        String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        List<EMMessage> in4 = EMChatManager.getInstance().getConversation(class4).getAllMessages();
        List<EMMessage> in5 = EMChatManager.getInstance().getConversation(class5).getAllMessages();
        List<EMMessage> record = EMChatManager.getInstance().getConversation(homeworkRecord).getAllMessages();
        // Two texts sent to two groups give two messages in each group and two in the record: one
        // copy per target, not per group.
        assertEquals(2, in4.size());
        assertEquals(2, in5.size());
        assertEquals(2, record.size());
        assertEquals("背诵课文", text(in4.get(0)));
        assertEquals("做练习第3页", text(in4.get(1)));
        // Only the first message of a batch gets a header; class groups get the subject in
        // full-width parentheses, and the record gets the bare date.
        assertEquals(date + "（语文）", in4.get(0).getStringAttribute("homework", ""));
        assertEquals(date + "（数学）", in5.get(0).getStringAttribute("homework", ""));
        assertEquals(date, record.get(0).getStringAttribute("homework", ""));
        // The second message has no header, so the default "" comes back.
        assertEquals("", in4.get(1).getStringAttribute("homework", ""));

        // then a notice to one class; the chats list offers both records
        send(compose(menu, R.id.sendnotice_linearlayout, "明天开会"), 2, 0);
        // The main screen is built after all sends, so its list already holds both record
        // conversations.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("背诵课文", "做练习第3页"), record(main, homeworkRecord, "作业记录"));
        assertEquals(Arrays.asList("明天开会"), record(main, noticeRecord, "通知记录"));
    }

    @Test
    public void noticeGoesToTheChosenGroupWithTheNoticeHeader() {
        QqUserInfo teacher = login(newUser("李老师"));
        // This group is the teacher's only one, so every send below expects a list of 1.
        String work = makeGroup(teacher, "2", "", "groupname", "教研组");

        HmeworkNoticeActivity menu = Robolectric.buildActivity(HmeworkNoticeActivity.class).setup().get();
        // 下一步 with nothing written: a message, and the screen stays
        menu.findViewById(R.id.sendnotice_linearlayout).performClick();
        LeaveHomeworkActivity empty = next(menu, LeaveHomeworkActivity.class);
        empty.findViewById(R.id.right_button).performClick();
        // Without text the right button only shows this toast and starts nothing.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // the draft emptied meanwhile (its entry opened anew): send says so and sends nothing
        SelectHomeworkGroupsActivity select = compose(menu, R.id.sendnotice_linearlayout, "明天开会");
        // The old selection screen stays open while its entry is opened again.
        menu.findViewById(R.id.sendnotice_linearlayout).performClick();
        send(select, 1, 0);
        // Sending the emptied draft gives the same toast as the empty leave screen and sends
        // nothing, as the next check shows.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertTrue(EMChatManager.getInstance().getConversation(work).getAllMessages().isEmpty());

        send(compose(menu, R.id.sendnotice_linearlayout, "明天开会"), 1, 0);

        String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        String noticeRecord = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.NOTICERECORDID);
        // The chosen group and the notice record get the same text and header.
        for (String id : new String[]{work, noticeRecord}) {
            EMMessage sent = EMChatManager.getInstance().getConversation(id).getAllMessages().get(0);
            assertEquals("明天开会", text(sent));
            // Unlike homework, the notice header uses half-width parentheses, e.g. today's date
            // followed by "(通知)".
            assertEquals(date + "(通知)", sent.getStringAttribute("homework", ""));
        }
    }
}
