// Stands in for the Easemob chat SDK's EMContactManager (not available here): the logged-in
// user's contacts in ChatStore. A friend request is accepted at once: both become contacts.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    public static EMContactManager getInstance() {
        return instance;
    }

    public void addContact(String username, String reason) throws EaseMobException {
        String me = ChatStore.currentUser;
        if (me == null) {
            throw new EaseMobException("未登录");
        }
        if (username == null || username.length() == 0 || username.equals(me)) {
            throw new EaseMobException("不能添加此用户");
        }
        ChatStore.addContact(me, username);
    }

    public List<String> getContactUserNames() throws EaseMobException {
        return ChatStore.contactsOf(ChatStore.currentUser);
    }

    /** Nobody is ever blacklisted here: there is no call that adds to the list. */
    public List<String> getBlackListUsernames() {
        return new ArrayList<String>();
    }
}
