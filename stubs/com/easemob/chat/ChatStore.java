// Stands in for the server side of the Easemob chat service (not available here): one in-memory,
// process-wide store of groups, contacts and every user's conversations. The chat SDK stand-in
// (EMChatManager, EMGroupManager, EMContactManager) reads and writes it, and the backend stub
// server calls its public methods for what the backend does to groups and contacts.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChatStore {

    /** One group as the chat service keeps it. Fields are read and written under ChatStore.class. */
    static final class Group {
        final String id;
        String name;
        String description;
        String owner;
        boolean allowInvites;
        final List<String> members = new ArrayList<String>();
        final List<String> blocked = new ArrayList<String>();

        Group(String id) {
            this.id = id;
        }
    }

    private static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
    /** user -> (other user or group id -> conversation), in the order they were started. */
    private static final Map<String, Map<String, EMConversation>> conversations =
            new HashMap<String, Map<String, EMConversation>>();
    private static long nextGroupId = 100000001L;
    private static long nextMsgId = 1L;

    /** The user logged in on this device (EMChatManager.login), or null. */
    static volatile String currentUser;
    static final List<EMGroupChangeListener> groupListeners = new CopyOnWriteArrayList<EMGroupChangeListener>();
    static final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

    // ---- public API (the backend stub server calls these) ----

    /** Creates a group; the owner is its first member. Returns the new group id (digits). */
    public static synchronized String createGroup(String groupName, String description, String owner,
                                                  List<String> members, boolean allowInvites) {
        Group g = new Group(String.valueOf(nextGroupId++));
        g.name = groupName;
        g.description = description;
        g.owner = owner;
        g.allowInvites = allowInvites;
        if (owner != null) {
            g.members.add(owner);
        }
        addTo(g, members);
        groups.put(g.id, g);
        return g.id;
    }

    public static synchronized void addMembers(String groupId, List<String> usernames) {
        addTo(need(groupId), usernames);
    }

    /** Removes a member; the current user's group listeners hear onUserRemoved when it is him. */
    public static void removeMember(String groupId, String username) {
        String name;
        synchronized (ChatStore.class) {
            Group g = groups.get(groupId);
            if (g == null || !g.members.remove(username)) {
                return;
            }
            name = g.name;
        }
        if (username != null && username.equals(currentUser)) {
            notifyRemoved(groupId, name);
        }
    }

    public static synchronized void renameGroup(String groupId, String newName) {
        need(groupId).name = newName;
    }

    public static synchronized void changeOwner(String groupId, String newOwner) {
        Group g = need(groupId);
        if (!g.members.contains(newOwner)) {
            g.members.add(newOwner);
        }
        g.owner = newOwner;
    }

    /** Both users become each other's contacts at once (no request to accept). */
    public static void addContact(String a, String b) {
        if (a == null || b == null || a.equals(b)) {
            return;
        }
        synchronized (ChatStore.class) {
            contactSet(a).add(b);
            contactSet(b).add(a);
        }
    }

    /** Ids of the groups the user is a member of. */
    public static synchronized List<String> groupIdsOf(String username) {
        List<String> ids = new ArrayList<String>();
        for (Group g : groups.values()) {
            if (g.members.contains(username)) {
                ids.add(g.id);
            }
        }
        return ids;
    }

    /** Members of a group; an empty list when the group is unknown. */
    public static synchronized List<String> membersOf(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? new ArrayList<String>() : new ArrayList<String>(g.members);
    }

    // ---- package-private: the SDK stand-in's side ----

    static synchronized Group group(String groupId) {
        return groupId == null ? null : groups.get(groupId);
    }

    static synchronized List<Group> allGroups() {
        return new ArrayList<Group>(groups.values());
    }

    /** Removes the group and everybody's conversation with it; returns the removed group or null. */
    static synchronized Group destroy(String groupId) {
        Group g = groups.remove(groupId);
        if (g != null) {
            for (Map<String, EMConversation> m : conversations.values()) {
                m.remove(groupId);
            }
        }
        return g;
    }

    static synchronized void block(String groupId, String username) {
        Group g = need(groupId);
        g.members.remove(username);
        if (!g.blocked.contains(username)) {
            g.blocked.add(username);
        }
    }

    static synchronized void unblock(String groupId, String username) {
        need(groupId).blocked.remove(username);
    }

    static synchronized List<String> blockedOf(String groupId) {
        return new ArrayList<String>(need(groupId).blocked);
    }

    static synchronized List<String> contactsOf(String username) {
        Set<String> s = contacts.get(username);
        return s == null ? new ArrayList<String>() : new ArrayList<String>(s);
    }

    /** The user's conversation with another user or a group, made when create is true. */
    static synchronized EMConversation conversation(String user, String id, boolean create) {
        Map<String, EMConversation> m = conversations.get(user);
        if (m == null) {
            if (!create) {
                return null;
            }
            m = new LinkedHashMap<String, EMConversation>();
            conversations.put(user, m);
        }
        EMConversation c = m.get(id);
        if (c == null && create) {
            c = new EMConversation(id, groups.containsKey(id)
                    ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
            m.put(id, c);
        }
        return c;
    }

    static synchronized List<EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> m = conversations.get(user);
        return m == null ? new ArrayList<EMConversation>() : new ArrayList<EMConversation>(m.values());
    }

    static synchronized boolean removeConversation(String user, String id) {
        Map<String, EMConversation> m = conversations.get(user);
        return m != null && m.remove(id) != null;
    }

    static synchronized String newMsgId() {
        return String.valueOf(nextMsgId++);
    }

    /**
     * Delivers a sent message: the sender's conversation keeps it, and every receiver (the other
     * user, or the group's other members) gets an unread copy in his conversation with the sender
     * (single chat) or the group (group chat). Returns an error text, or null when delivered.
     */
    static synchronized String deliver(EMMessage message) {
        String from = message.getFrom();
        String to = message.getTo();
        if (from == null || from.length() == 0) {
            return "未登录";
        }
        if (to == null || to.length() == 0) {
            return "没有接收者";
        }
        List<String> receivers = new ArrayList<String>();
        String key;
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            receivers.add(to);
            key = from;
        } else {
            Group g = groups.get(to);
            if (g == null) {
                return "群组不存在";
            }
            if (!g.members.contains(from)) {
                return "不是群成员";
            }
            receivers.addAll(g.members);
            key = to;
        }
        conversation(from, to, true).addMessage(message);
        for (String r : receivers) {
            if (!r.equals(from)) {
                conversation(r, key, true).addMessage(message.receivedCopy());
            }
        }
        return null;
    }

    /** Runs r on the main thread when there is one (the listeners touch activities). */
    static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null || main.getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(main).post(r);
        }
    }

    private static void notifyRemoved(final String groupId, final String groupName) {
        for (final EMGroupChangeListener l : groupListeners) {
            post(new Runnable() {
                public void run() {
                    l.onUserRemoved(groupId, groupName);
                }
            });
        }
    }

    private static Group need(String groupId) {
        Group g = groups.get(groupId);
        if (g == null) {
            throw new IllegalArgumentException("群组不存在: " + groupId);
        }
        return g;
    }

    private static void addTo(Group g, List<String> usernames) {
        if (usernames == null) {
            return;
        }
        for (String u : usernames) {
            if (u != null && u.length() > 0 && !g.members.contains(u)) {
                g.members.add(u);
                g.blocked.remove(u);
            }
        }
    }

    private static Set<String> contactSet(String user) {
        Set<String> s = contacts.get(user);
        if (s == null) {
            s = new LinkedHashSet<String>();
            contacts.put(user, s);
        }
        return s;
    }
}
