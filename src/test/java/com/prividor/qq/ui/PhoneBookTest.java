/*
 * Gives the phone book screen a fake contacts provider, then checks which contacts it lists, their
 * order, caching, search filtering and where a row leads. contacts is a static table that each
 * test replaces before registering FakeContacts under the contacts authority. The provider answers
 * the contacts query from it and each phone query by matching the selection against a row id. Only
 * contacts whose numbers belong to users made with newUser are expected in the list.
 */
package com.prividor.qq.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.easemob.chat.ChatStore;
import com.easemob.chat.EMChatManager;
import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.http.response.GroupResponse;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The phone book: the device's contacts that are registered, A-Z, with the search filter; a row's user. */
public class PhoneBookTest extends AppTest {

    /** The device's contacts: {id, name, phone}. */
    private static String[][] contacts = {};

    /** The contacts provider as the phone book reads it: contacts, then each one's phones. */
    public static class FakeContacts extends QueryProvider {
        /**
         * The URI picks the query: the contacts URI gets ids and names, and any other URI is
         * treated as a phone lookup for one contact.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] row : contacts) {
                    c.addRow(new Object[]{row[0], row[1]});
                }
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] row : contacts) {
                // The selection must read exactly CONTACT_ID + "=" + id, e.g. "contact_id=2"; any
                // other form gives an empty cursor, so the contact has no phone.
                if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + row[0])) {
                    c.addRow(new Object[]{row[2]});
                }
            }
            return c;
        }
    }

    @Test
    public void registeredContactsAreListedAndCached() {
        String liu = newUser("小刘").getPhonenum();
        String li = newUser("小李").getPhonenum();
        String wang = newUser("小王").getPhonenum();
        String nine = newUser("家长").getPhonenum();
        login(newUser("周老师"));
        // Wang's number is stored with a space and his name as "王 芳", yet the expected row has
        // both without spaces, so the screen strips them.
        contacts = new String[][]{{"1", "王 芳", wang.substring(0, 3) + " " + wang.substring(3)},
                {"2", "Lily", li}, {"3", "刘洋", liu}, {"4", "9班家长", nine}, {"5", "快递", "13000000000"}};
        // The provider is registered after the table is set, and the screen queries it when it
        // opens.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);

        final PhoneBookActivity a = open(entry(R.string.phonebook), PhoneBookActivity.class);
        final ListView list = (ListView) a.findViewById(R.id.list);
        // Four of five contacts match registered users; the "快递" number belongs to nobody.
        waitFor(() -> list.getAdapter().getCount() == 4);
        // by the pinyin's letter, then by name; "#" (names without a letter) last
        String[][] rows = {{"Lily", li, "L"}, {"刘洋", liu, "L"}, {"王芳", wang, "W"}, {"9班家长", nine, "#"}};
        for (int i = 0; i < rows.length; i++) {
            DataCommon row = (DataCommon) list.getAdapter().getItem(i);
            assertEquals(rows[i][0], row.getName());
            assertEquals(rows[i][1], row.getPhone());
            assertEquals(rows[i][2], row.getInitialLetter());
        }
        // The four listed contacts are also cached in preferences.
        List<?> cached = (List<?>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.PHONECONTACTS);
        assertEquals(4, cached.size());

        // Typing in the query box filters the list down to the one name with "王".
        type(a, R.id.query, "王");
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    /** A row opens the user's details as an address-book entry: add him, or chat and set his remark. */
    @Test
    public void aRowLeadsToTheUserAndHisRemark() {
        String stranger = newUser("小李").getPhonenum();
        String friend = newUser("小王").getPhonenum();
        login(newUser("郑家长"));
        // Only friend becomes the current user's contact, so the two rows lead to different detail
        // screens.
        ChatStore.addContact(EMChatManager.getInstance().getCurrentUser(), friend);
        contacts = new String[][]{{"1", "Lily", stranger}, {"2", "王芳", friend}};
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        PhoneBookActivity a = open(entry(R.string.phonebook), PhoneBookActivity.class);
        ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        tapRow(list, 0);
        SingleChatDetailsActivity add = next(a, SingleChatDetailsActivity.class);
        assertEquals(stranger, add.getIntent().getStringExtra("userid"));
        // A stranger gets the add button, and the remark row is hidden.
        assertEquals(View.VISIBLE, add.findViewById(R.id.btn_add_firend).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.change_comment_relativelayout).getVisibility());

        tapRow(list, 1);
        SingleChatDetailsActivity details = next(a, SingleChatDetailsActivity.class);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_send_message).getVisibility());
        // the remark is looked up on the server meanwhile
        waitFor(() -> ReflectionHelpers.<GroupResponse>getField(details, "response").getOpflag());
        details.findViewById(R.id.change_comment_relativelayout).performClick();
        // "王老师!" is entered, but "王老师" is what appears, so the "!" doesn't survive.
        enter("王老师!");
        waitFor(() -> "王老师".equals(text(details, R.id.user_nickname)));
        details.findViewById(R.id.btn_send_message).performClick();
        // The new remark becomes the chat title and the name in the group picker.
        assertEquals("王老师", text(next(details, ChatActivity.class), R.id.title_textview));
        ListView picker = (ListView) Robolectric.buildActivity(CreateGroupActivity.class).setup().get().findViewById(R.id.list);
        assertEquals("王老师", text(picker.getAdapter().getView(0, null, picker), R.id.name));
    }

    @Test
    public void noRegisteredContactSaysSo() {
        login(newUser("吴老师"));
        // The only contact isn't registered, so nothing can be listed.
        contacts = new String[][]{{"1", "快递", "13000000000"}};
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        final PhoneBookActivity a = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        // The screen reports that none of the contacts is registered.
        waitForToast(a.getString(R.string.unfind_firend_regist));
        assertEquals(0, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
    }
}
