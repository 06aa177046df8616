// Stands in for the Easemob chat SDK's EMConversation (not available here): one user's message
// history with another user or a group, kept in ChatStore, with its unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String username;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String username, EMConversationType type) {
        this.username = username;
        this.type = type;
    }

    /** The other user's name, or the group id. */
    public String getUserName() {
        return username;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    public EMConversationType getType() {
        return type;
    }

    /** The messages, oldest first (a copy). */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getMessage(int position) {
        return messages.get(position);
    }

    /** Adds a message to this history; one already here (same id) is not added twice. */
    public synchronized void addMessage(EMMessage message) {
        for (EMMessage m : messages) {
            if (m.getMsgId().equals(message.getMsgId())) {
                return;
            }
        }
        messages.add(message);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) {
            if (m.unread) {
                n++;
            }
        }
        return n;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage m : messages) {
            m.unread = false;
        }
    }

    synchronized void clear() {
        messages.clear();
    }
}
