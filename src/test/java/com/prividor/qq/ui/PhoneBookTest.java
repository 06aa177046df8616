package com.prividor.qq.ui;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.prividor.qq.AppTest;
import com.prividor.qq.DemoApplication;
import com.prividor.qq.R;
import com.prividor.qq.domain.DataCommon;
import com.prividor.qq.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** J13 the phone book: the device's contacts that are registered, A-Z, with the search filter. */
public class PhoneBookTest extends AppTest {

    /** The device's contacts: {id, name, phone}. */
    private static String[][] contacts = {};

    /** The contacts provider as the phone book reads it: contacts, then each one's phones. */
    public static class FakeContacts extends QueryProvider {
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
                if (selection.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + row[0])) {
                    c.addRow(new Object[]{row[2]});
                }
            }
            return c;
        }
    }

    @Test
    public void registeredContactsAreListedAndCached() {
        String wang = newUser("小王").getPhonenum();
        String li = newUser("小李").getPhonenum();
        login(newUser("周老师"));
        contacts = new String[][]{{"1", "王 芳", wang.substring(0, 3) + " " + wang.substring(3)},
                {"2", "Lily", li}, {"3", "快递", "13000000000"}};
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);

        final PhoneBookActivity a = open(entry(R.string.phonebook), PhoneBookActivity.class);
        final ListView list = (ListView) a.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        DataCommon first = (DataCommon) list.getAdapter().getItem(0);
        DataCommon second = (DataCommon) list.getAdapter().getItem(1);
        // letters first, "#" (names without a letter) last
        assertEquals("Lily", first.getName());
        assertEquals(li, first.getPhone());
        assertEquals("L", first.getInitialLetter());
        assertEquals("王芳", second.getName());
        assertEquals("#", second.getInitialLetter());
        assertEquals(wang, second.getPhone());
        List<?> cached = (List<?>) SharedPreferencesUtil.getObject(DemoApplication.getInstance(),
                SharedPreferencesUtil.name.PHONECONTACTS);
        assertEquals(2, cached.size());

        type(a, R.id.query, "王");
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void noRegisteredContactSaysSo() {
        login(newUser("吴老师"));
        contacts = new String[][]{{"1", "快递", "13000000000"}};
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        final PhoneBookActivity a = Robolectric.buildActivity(PhoneBookActivity.class).setup().get();
        waitForToast(a.getString(R.string.unfind_firend_regist));
        assertEquals(0, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
    }
}
