// Stands in for the Easemob chat SDK's EMGroupManager (not available here): the logged-in user's
// group calls on the groups kept in ChatStore (which the backend stub server creates).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The group with this id, or null when there is none. */
    public EMGroup getGroup(String groupId) {
        ChatStore.Group g = ChatStore.group(groupId);
        return g == null ? null : new EMGroup(g);
    }

    /** The groups the logged-in user is a member of. */
    public List<EMGroup> getAllGroups() {
        List<EMGroup> list = new ArrayList<EMGroup>();
        for (String id : ChatStore.groupIdsOf(ChatStore.currentUser)) {
            list.add(getGroup(id));
        }
        return list;
    }

    /** The groups on the chat service that anybody may join. */
    public List<EMGroup> getAllPublicGroupsFromServer() throws EaseMobException {
        List<EMGroup> list = new ArrayList<EMGroup>();
        for (ChatStore.Group g : ChatStore.allGroups()) {
            // A group that lets no one in (a user's own homework and notice groups) isn't public.
            if (g.allowInvites) {
                list.add(new EMGroup(g));
            }
        }
        return list;
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        return new EMGroup(need(groupId));
    }

    /** Nothing to do: the groups seen here are ChatStore's own. */
    public void createOrUpdateLocalGroup(EMGroup group) {
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        ChatStore.groupListeners.add(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        ChatStore.groupListeners.remove(listener);
    }

    public void joinGroup(String groupId) throws EaseMobException {
        need(groupId);
        ChatStore.addMembers(groupId, Arrays.asList(ChatStore.currentUser));
    }

    public void changeGroupName(String groupId, String newName) throws EaseMobException {
        need(groupId);
        ChatStore.renameGroup(groupId, newName);
    }

    /** The owner adds members. */
    public void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
        needOwner(groupId);
        ChatStore.addMembers(groupId, Arrays.asList(newMembers));
    }

    /** A member adds members, where the group allows invites. */
    public void inviteUser(String groupId, String[] newMembers, String reason) throws EaseMobException {
        if (!need(groupId).allowInvites) {
            throw new EaseMobException("该群不允许成员邀请");
        }
        ChatStore.addMembers(groupId, Arrays.asList(newMembers));
    }

    /** The owner removes a member. */
    public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
        needOwner(groupId);
        ChatStore.removeMember(groupId, username);
    }

    /** The owner removes a member and puts him on the group's blacklist. */
    public void blockUser(String groupId, String username) throws EaseMobException {
        needOwner(groupId);
        ChatStore.block(groupId, username);
    }

    public void unblockUser(String groupId, String username) throws EaseMobException {
        needOwner(groupId);
        ChatStore.unblock(groupId, username);
    }

    public List<String> getBlockedUsers(String groupId) throws EaseMobException {
        need(groupId);
        return ChatStore.blockedOf(groupId);
    }

    /** The logged-in user leaves the group (no-op when he is not in it) and drops its conversation. */
    public void exitFromGroup(String groupId) throws EaseMobException {
        String me = ChatStore.currentUser;
        synchronized (ChatStore.class) {
            ChatStore.Group g = ChatStore.group(groupId);
            if (g != null) {
                g.members.remove(me);
            }
        }
        ChatStore.removeConversation(me, groupId);
    }

    /** The owner dissolves the group (no-op when it is gone already). */
    public void exitAndDeleteGroup(String groupId) throws EaseMobException {
        ChatStore.Group g = ChatStore.group(groupId);
        if (g == null) {
            return;
        }
        needOwner(groupId);
        ChatStore.destroy(groupId);
    }

    private static ChatStore.Group need(String groupId) throws EaseMobException {
        ChatStore.Group g = ChatStore.group(groupId);
        if (g == null) {
            throw new EaseMobException("群组不存在");
        }
        return g;
    }

    private static void needOwner(String groupId) throws EaseMobException {
        ChatStore.Group g = need(groupId);
        String owner;
        synchronized (ChatStore.class) {
            owner = g.owner;
        }
        if (owner == null || !owner.equals(ChatStore.currentUser)) {
            throw new EaseMobException("只有群主可以操作");
        }
    }
}
