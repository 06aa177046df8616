/*
 * Tests the group-send screen: the logged-in user makes three groups that share another member,
 * opens the screen, and types one text. Sending with no group checked shows a toast and leaves the
 * screen open. Sending with the first and third groups checked finishes the screen, and the chat
 * manager's conversations then show the text only in those two groups.
 */
package com.prividor.qq.ui;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.prividor.qq.AppTest;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group send: one message to the groups picked, not to the others. */
public class SendGroupchatTest extends AppTest {

    @Test
    public void oneMessageGoesToThePickedGroups() {
        // The other member is created first so that each group can be made with this member's
        // phone number.
        QqUserInfo member = newUser("成员");
        QqUserInfo me = login(newUser("郑老师"));
        String a = makeGroup(me, "3", member.getPhonenum(), "groupname", "羽毛球");
        String b = makeGroup(me, "3", member.getPhonenum(), "groupname", "读书会");
        String c = makeGroup(me, "3", member.getPhonenum(), "groupname", "家委会");

        SendGroupchatActivity activity = open(entry(R.string.send_groupchat), SendGroupchatActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // the homework and notice groups are not offered
        assertEquals(3, list.getAdapter().getCount());
        // Rows are the group names in the order the groups were made.
        assertEquals("羽毛球", list.getAdapter().getItem(0));
        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("周六活动取消");
        activity.findViewById(R.id.btn_send).performClick();
        // Without a checked group the send is refused with the please-choose toast and the screen
        // stays open.
        assertEquals(activity.getString(R.string.please_choose_group), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        activity.findViewById(R.id.btn_send).performClick();
        // Idling the main looper runs whatever the send posted, so the finish and the deliveries
        // have happened before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A conversation is looked up by group id; the first and third groups hold exactly one
        // message each, and the unchecked second group holds none.
        List<EMMessage> inA = EMChatManager.getInstance().getConversation(a).getAllMessages();
        assertEquals(1, inA.size());
        assertEquals("周六活动取消", ((TextMessageBody) inA.get(0).getBody()).getMessage());
        assertEquals(1, EMChatManager.getInstance().getConversation(c).getAllMessages().size());
        assertEquals(0, EMChatManager.getInstance().getConversation(b).getAllMessages().size());
    }
}
