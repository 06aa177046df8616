// Stands in for the Easemob chat SDK's EMMessage (not available here): one chat message with its
// kind, body, sender, receiver (user or group id), time and string attributes.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Type { TXT, IMAGE, VOICE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    boolean unread;
    private final Map<String, String> attributes = new HashMap<String, String>();

    private EMMessage(Type type) {
        this.type = type;
    }

    /** A new outgoing message from the logged-in user; setReceipt names the receiver. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.from = ChatStore.currentUser;
        m.msgId = ChatStore.newMsgId();
        m.msgTime = System.currentTimeMillis();
        return m;
    }

    /** The unread copy a receiver gets (same id, body and attributes). */
    synchronized EMMessage receivedCopy() {
        EMMessage m = new EMMessage(type);
        m.chatType = chatType;
        m.body = body;
        m.msgId = msgId;
        m.from = from;
        m.to = to;
        m.msgTime = msgTime;
        m.unread = true;
        m.attributes.putAll(attributes);
        return m;
    }

    public Type getType() {
        return type;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public synchronized void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public synchronized String getStringAttribute(String name, String defaultValue) {
        String v = attributes.get(name);
        return v == null ? defaultValue : v;
    }

    /** The receiver: a user name for a single chat, a group id for a group chat. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
