// Stands in for the Easemob chat SDK's EMChatManager (not available here): login of this device's
// user (any name logs in), his conversations and sending messages, all kept in ChatStore.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.Hashtable;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.length() == 0) {
            callback.onError(-1, "用户名不能为空");
            return;
        }
        ChatStore.currentUser = username;
        for (final EMConnectionListener l : ChatStore.connectionListeners) {
            ChatStore.post(new Runnable() {
                public void run() {
                    l.onConnected();
                }
            });
        }
        callback.onSuccess();
    }

    public void logout() {
        ChatStore.currentUser = null;
        for (final EMConnectionListener l : ChatStore.connectionListeners) {
            ChatStore.post(new Runnable() {
                public void run() {
                    l.onDisconnected(-1);
                }
            });
        }
    }

    /** The logged-in user's name, "" when nobody is logged in. */
    public String getCurrentUser() {
        String u = ChatStore.currentUser;
        return u == null ? "" : u;
    }

    public boolean isConnected() {
        return ChatStore.currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        ChatStore.connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        ChatStore.connectionListeners.remove(listener);
    }

    /** The conversation with a user or group (by id); an empty one is made when there is none. */
    public EMConversation getConversation(String username) {
        return ChatStore.conversation(getCurrentUser(), username, true);
    }

    /** The logged-in user's conversations by user name or group id. */
    public Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
        for (EMConversation c : ChatStore.conversationsOf(getCurrentUser())) {
            all.put(c.getUserName(), c);
        }
        return all;
    }

    public int getUnreadMsgsCount() {
        int n = 0;
        for (EMConversation c : ChatStore.conversationsOf(getCurrentUser())) {
            n += c.getUnreadMsgCount();
        }
        return n;
    }

    /** Deletes the conversation and its messages. */
    public boolean deleteConversation(String username) {
        return ChatStore.removeConversation(getCurrentUser(), username);
    }

    public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        return ChatStore.removeConversation(getCurrentUser(), username);
    }

    /** Empties the conversation's messages and keeps the conversation. */
    public boolean clearConversation(String username) {
        EMConversation c = ChatStore.conversation(getCurrentUser(), username, false);
        if (c == null) {
            return false;
        }
        c.clear();
        return true;
    }

    /**
     * Sends the message to its receiver (setReceipt): it goes into the sender's conversation and
     * the receivers' ones. The callback is told on the calling thread.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        if (message.getFrom() == null) {
            message.setFrom(ChatStore.currentUser);
        }
        String error = ChatStore.deliver(message);
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(-1, error);
        }
    }
}
