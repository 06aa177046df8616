package com.prividor.qq.ui;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 homework and notices: compose, pick class groups, forward to them and the record group. */
public class HomeworkNoticeTest extends AppTest {

    /** A class group of school 202 made by the teacher, who teaches subject there. */
    private static String classGroup(QqUserInfo teacher, String clazz, String subject, String member) {
        return makeGroup(teacher, "1", member, "school", "school02", "schoolid", "202", "grade", "p6", "clazz", clazz,
                "area", "310100", "duty", subject);
    }

    private static String text(EMMessage m) {
        return ((TextMessageBody) m.getBody()).getMessage();
    }

    @Test
    public void homeworkWithTwoMessagesGoesToTwoClassGroupsAndTheRecord() {
        QqUserInfo parent = newUser("家长");
        QqUserInfo teacher = login(newUser("王老师"));
        String class4 = classGroup(teacher, "c4", "语文", parent.getPhonenum());
        String class5 = classGroup(teacher, "c5", "数学", parent.getPhonenum());

        HmeworkNoticeActivity menu = open(entry(R.string.homework_notice), HmeworkNoticeActivity.class);
        menu.findViewById(R.id.leavehomework_linearlayout).performClick();
        LeaveHomeworkActivity leave = next(menu, LeaveHomeworkActivity.class);
        String homeworkRecord = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.HOMEWORKRECORDID);
        assertEquals(homeworkRecord, leave.getIntent().getStringExtra("targetid"));
        EditText edit = (EditText) leave.findViewById(R.id.et_sendmessage);
        edit.setText("背诵课文");
        leave.findViewById(R.id.btn_send).performClick();
        edit.setText("做练习第3页");
        leave.findViewById(R.id.btn_send).performClick();
        assertEquals(2, ((ListView) leave.findViewById(R.id.list)).getAdapter().getCount());
        leave.findViewById(R.id.right_button).performClick();

        SelectHomeworkGroupsActivity select = next(leave, SelectHomeworkGroupsActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // nothing picked: an alert, nothing sent
        select.findViewById(R.id.right_button).performClick();
        assertTrue(!select.isFinishing());
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(1);
        select.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(select.isFinishing());

        String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        List<EMMessage> in4 = EMChatManager.getInstance().getConversation(class4).getAllMessages();
        List<EMMessage> in5 = EMChatManager.getInstance().getConversation(class5).getAllMessages();
        List<EMMessage> record = EMChatManager.getInstance().getConversation(homeworkRecord).getAllMessages();
        assertEquals(2, in4.size());
        assertEquals(2, in5.size());
        assertEquals(2, record.size());
        assertEquals("背诵课文", text(in4.get(0)));
        assertEquals("做练习第3页", text(in4.get(1)));
        assertEquals(date + "（语文）", in4.get(0).getStringAttribute("homework", ""));
        assertEquals(date + "（数学）", in5.get(0).getStringAttribute("homework", ""));
        assertEquals(date, record.get(0).getStringAttribute("homework", ""));
        assertEquals("", in4.get(1).getStringAttribute("homework", ""));
    }

    @Test
    public void noticeGoesToTheChosenGroupWithTheNoticeHeader() {
        QqUserInfo teacher = login(newUser("李老师"));
        String work = makeGroup(teacher, "2", "", "groupname", "教研组");

        HmeworkNoticeActivity menu = Robolectric.buildActivity(HmeworkNoticeActivity.class).setup().get();
        menu.findViewById(R.id.sendnotice_linearlayout).performClick();
        LeaveHomeworkActivity leave = next(menu, LeaveHomeworkActivity.class);
        ((EditText) leave.findViewById(R.id.et_sendmessage)).setText("明天开会");
        leave.findViewById(R.id.btn_send).performClick();
        leave.findViewById(R.id.right_button).performClick();
        SelectHomeworkGroupsActivity select = next(leave, SelectHomeworkGroupsActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        select.findViewById(R.id.right_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String date = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        String noticeRecord = (String) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.NOTICERECORDID);
        for (String id : new String[]{work, noticeRecord}) {
            EMMessage sent = EMChatManager.getInstance().getConversation(id).getAllMessages().get(0);
            assertEquals("明天开会", text(sent));
            assertEquals(date + "(通知)", sent.getStringAttribute("homework", ""));
        }
    }
}
