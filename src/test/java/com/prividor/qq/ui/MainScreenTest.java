/*
 * Exercises the main screen under Robolectric against the chat library's in-process store:
 * conversation rows, public-account rows, deleting a chat, the connection banner and the work tab,
 * plus the chat and record screens a row opens. Messages are seeded by logging in as one user,
 * sending with sendText, then logging in as the receiver before MainActivity is built. rowTexts
 * and positionOf read the conversation list, and press sends raw touch events to it. List contents
 * are read only after the main looper has idled, because the screen fills them through posted
 * work.
 */
package com.prividor.qq.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.ChatStore;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: chats with the public accounts, delete, the work tab; chat. */
public class MainScreenTest extends AppTest {

    /** Sends a text as the chat user logged in now; a "homework" header when given. */
    private static void sendText(String to, String text, boolean group, String homework) {
        // The message is sent as whichever user logged in last, so callers log in as the sender
        // first.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (group) {
            // With GroupChat set, the receipt is a group id rather than a phone number.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (homework != null) {
            // The "homework" attribute is the header that the record screen shows above a message.
            message.setAttribute("homework", homework);
        }
        message.addBody(new TextMessageBody(text));
        message.setReceipt(to);
        EMChatManager.getInstance().sendMessage(message, new com.easemob.EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
                // Any send error fails the test by throwing from this callback.
                throw new AssertionError(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    private static List<String> rowTexts(ListView list, int id) {
        // Idling first lets the adapter take data the screen posted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows lacking this view id, such as a non-chat row, give null and are left out, so
            // the result can be shorter than the list.
            TextView t = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** List position of the conversation with this user or group. */
    private static int positionOf(ListView list, String username) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof EMConversation && ((EMConversation) item).getUserName().equals(username)) {
                return i;
            }
        }
        // -1 means no conversation with this name is in the list; the delete check relies on it.
        return -1;
    }

    @Test
    public void chatsWithPublicAccountsDeleteAndWork() {
        QqUserInfo me = newUser("王老师");
        QqUserInfo parent = newUser("李家长");
        // The parent sends first; logging in as the teacher afterwards makes this an incoming
        // unread message.
        login(parent);
        sendText(me.getPhonenum(), "王老师好", false, null);
        login(me);
        String[] accounts = {"公益号", "校园号", "亲子秘", "亲子乐", "亲子间"};
        for (int i = 0; i < accounts.length; i++) {
            push(String.valueOf(i), "pw" + i, accounts[i], "a" + i, accounts[i] + "的文章");
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        List<String> names = rowTexts(list, R.id.name);
        for (String account : accounts) {
            assertTrue(names + " has " + account, names.contains(account));
        }
        assertTrue(rowTexts(list, R.id.message).contains("王老师好"));
        // The badge counts the single unread message from the parent.
        assertEquals("1", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString());

        // long press the chat, pick 删除该聊天
        int position = positionOf(list, parent.getPhonenum());
        // The row is scrolled into view first, because getChildAt only indexes visible children;
        // the child index is the position minus the first visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, positionOf(list, parent.getPhonenum()));
        // Deleting removes the conversation from the store itself, and the unread badge goes
        // INVISIBLE rather than GONE.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(parent.getPhonenum()));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.unread_msg_number).getVisibility());

        // losing the chat connection shows the banner
        EMChatManager.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner appears only after the looper idles, because the disconnect is handled
        // through the main looper.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_error_item).getVisibility());
        assertEquals("不能连接到聊天服务器", ((TextView) main.findViewById(R.id.tv_connect_errormsg)).getText().toString());

        // the work tab and its first entry
        main.findViewById(R.id.btn_work).performClick();
        final ListView work = (ListView) main.findViewById(R.id.listview);
        // The work tab loads its entries asynchronously; three entries mean loading is done.
        waitFor(() -> work.getAdapter().getCount() == 3);
        shadowOf(work).performItemClick(0);
        QjActivity web = next(main, QjActivity.class);
        assertEquals("办公OA", text(web, R.id.title_textview));
        // The web page URL carries the logged-in user's id as its query.
        assertTrue(web.getIntent().getStringExtra("url").endsWith("/page/oa.html?id=" + me.getUserid()));
    }

    @Test
    public void openChatSendTwoMessages() {
        QqUserInfo me = newUser("张老师");
        QqUserInfo parent = newUser("赵家长");
        login(parent);
        sendText(me.getPhonenum(), "张老师好", false, null);
        login(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // The row is found by the parent's phone number, the name of the one-to-one conversation.
        shadowOf(list).performItemClick(positionOf(list, parent.getPhonenum()));
        ChatActivity chat = next(main, ChatActivity.class);
        TextView input = (TextView) chat.findViewById(R.id.et_sendmessage);
        input.setText("您好");
        chat.findViewById(R.id.btn_send).performClick();
        input.setText("明天开家长会");
        chat.findViewById(R.id.btn_send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.list);
        // The chat list shows the incoming greeting first, then the two sent texts in send order.
        assertEquals(Arrays.asList("张老师好", "您好", "明天开家长会"), rowTexts(messages, R.id.content));
        assertEquals(3, EMChatManager.getInstance().getConversation(parent.getPhonenum()).getAllMessages().size());

        // the details of one person
        chat.findViewById(R.id.right_button).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(SingleChatDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(parent.getPhonenum(), details.getStringExtra("userid"));
        // The details screen is opened with type "3" for a single chat.
        assertEquals("3", details.getStringExtra("type"));
    }

    @Test
    public void chatWithYourselfShowsToast() {
        QqUserInfo me = login(newUser("孙老师"));
        // The userId extra is the logged-in user's own phone number.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(DemoApplication.getInstance(), ChatActivity.class).putExtra("userId", me.getPhonenum())).setup().get();
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        // The screen refuses during setup: it shows the toast and finishes at once.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void groupChatOpensTheGroupAndHomeworkGroupItsRecord() {
        QqUserInfo teacher = newUser("周老师");
        QqUserInfo parent = newUser("吴家长");
        // Two groups are made directly in the store, told apart only by their description
        // constants, with the parent as member.
        String clazz = ChatStore.createGroup("三年二班", MainActivity.DESC_CLASS, teacher.getPhonenum(),
                Arrays.asList(parent.getPhonenum()), true);
        String homework = ChatStore.createGroup("三年二班作业", MainActivity.DESC_CLASS_HOMEWORK, teacher.getPhonenum(),
                Arrays.asList(parent.getPhonenum()), false);
        login(teacher);
        sendText(clazz, "周五春游", true, null);
        // The header is given explicitly here, since no homework screen builds it.
        sendText(homework, "背诵第三课", true, "2024年05月06日（语文）");
        login(parent);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(list).performItemClick(positionOf(list, clazz));
        ChatActivity chat = next(main, ChatActivity.class);
        // A group conversation opens the chat screen with chatType 2 and the group's name as
        // title.
        assertEquals(2, chat.getIntent().getIntExtra("chatType", 0));
        assertEquals("三年二班", text(chat, R.id.title_textview));

        shadowOf(list).performItemClick(positionOf(list, homework));
        // A group with the homework description opens the record screen instead of a chat.
        HomeworkRecordActivity record = next(main, HomeworkRecordActivity.class);
        ListView records = (ListView) record.findViewById(R.id.list);
        // The header row shows the attribute text exactly as sent.
        assertEquals(Arrays.asList("2024年05月06日（语文）"), rowTexts(records, R.id.header));
        assertEquals(Arrays.asList("背诵第三课"), rowTexts(records, R.id.content));
    }

    /** A finger on the list at (10, y), held this long. */
    private static void press(ListView list, float y, long holdMs) {
        // Down and up share the same down time, as a single gesture needs; holding 0 ms is a tap,
        // and 1000 ms is past the platform's long-press timeout.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        // Idling a further second runs any click or long-press handlers that were posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void createClassGuideIsNoChatAndAChatRoomOpens() {
        // The chat room conversation is built by reflection and put straight into ChatStore's
        // static map under the current user's phone number; computeIfAbsent creates that user's
        // map when missing.
        QqUserInfo me = login(newUser("郑老师"));
        // a chat room's conversation: a group to the list, but no group the group manager knows
        EMConversation room = ReflectionHelpers.callConstructor(EMConversation.class, ClassParameter.from(String.class, "room1"),
                ClassParameter.from(EMConversation.EMConversationType.class, EMConversation.EMConversationType.ChatRoom));
        EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
        hello.addBody(new TextMessageBody("大家好"));
        room.addMessage(hello);
        ReflectionHelpers.<Map<String, Map<String, EMConversation>>>getStaticField(ChatStore.class, "conversations")
                .computeIfAbsent(me.getPhonenum(), k -> new LinkedHashMap<String, EMConversation>()).put("room1", room);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();

        // a tap and a long press on the guide's text: no screen, no menu
        float guide = list.getChildAt(0).getHeight() / 2f;
        press(list, guide, 0);
        press(list, guide, 1000);
        // Neither touch may start a screen or open a popup menu.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        shadowOf(list).performItemClick(positionOf(list, "room1"));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // A chat room opens the chat screen with chatType 3, unlike 2 for a group.
        assertEquals(3, chat.getIntExtra("chatType", 0));
    }
}
