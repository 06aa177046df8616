/*
 * Searches for users from the add-contact screen and sends friend requests, checking the result
 * row, alerts and toasts. The screen is opened in two ways: from the main screen's entry, where
 * the user types the query, and with a "phone" extra, which starts a search as soon as the screen
 * opens.
 */
package com.prividor.qq.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prividor.qq.AppTest;
import com.prividor.qq.DemoHelper;
import com.prividor.qq.R;
import com.prividor.qq.entity.QqUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Add a contact: search with and without the phone extra, no match, the friend request. */
public class AddContactTest extends AppTest {

    /** The add button in the result row (android:onClick="addContact"). */
    private static void clickAdd(AddContactActivity a) {
        ((ViewGroup) a.findViewById(R.id.ll_user)).getChildAt(2).performClick();
    }

    @Test
    public void searchThenAddMakesAContact() {
        final QqUserInfo friend = newUser("赵同学");
        login(newUser("钱老师"));
        // Opens the screen the way a user does, from the entry labelled with R.string.addfirend.
        final AddContactActivity a = open(entry(R.string.addfirend), AddContactActivity.class);
        final View row = a.findViewById(R.id.ll_user);
        final EditText edit = (EditText) a.findViewById(R.id.edit_note);

        // empty field: an alert, no search
        a.findViewById(R.id.right_button).performClick();
        assertEquals(a.getString(R.string.Please_enter_a_username), alertText());

        // no match: the row stays hidden and the message shows
        edit.setText("没有这个人");
        a.findViewById(R.id.right_button).performClick();
        waitForToast(a.getString(R.string.person_not));
        // With no match, the result row stays GONE, so no add button can be reached.
        assertEquals(View.GONE, row.getVisibility());

        edit.setText(friend.getPhonenum());
        a.findViewById(R.id.right_button).performClick();
        // The row becomes visible only when the search reply arrives.
        waitFor(() -> row.getVisibility() == View.VISIBLE);
        assertEquals("赵同学", text(a, R.id.name));

        clickAdd(a);
        enter("你好");
        waitForToast(a.getString(R.string.send_successful));
        // After the request is sent, the found user's phone number is a key in DemoHelper's
        // contact list.
        assertTrue(DemoHelper.getInstance().getContactList().containsKey(friend.getPhonenum()));

        // a second request is refused: already a friend
        clickAdd(a);
        // Because that user is now in the contact list, a second click on add gives an alert, and
        // no new request is made.
        assertEquals(a.getString(R.string.This_user_is_already_your_friend), alertText());
    }

    @Test
    public void phoneExtraSearchesAtOnceAndMyselfIsRefused() {
        final QqUserInfo me = login(newUser("孙老师"));
        // The "phone" extra holds the logged-in user's own number, so the search finds that same
        // user.
        final AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class,
                new Intent().putExtra("phone", me.getPhonenum())).setup().get();
        waitFor(() -> a.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
        assertEquals("孙老师", text(a, R.id.name));
        clickAdd(a);
        // The match is the logged-in user, so adding is refused with an alert.
        assertEquals(a.getString(R.string.not_add_myself), alertText());
    }
}
