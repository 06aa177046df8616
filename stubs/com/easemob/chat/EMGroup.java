// Stands in for the Easemob chat SDK's EMGroup (not available here): a view of one group in
// ChatStore, so it always shows the group's current name, owner and members.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    private final ChatStore.Group g;

    EMGroup(ChatStore.Group g) {
        this.g = g;
    }

    public String getGroupId() {
        return g.id;
    }

    public String getGroupName() {
        synchronized (ChatStore.class) {
            return g.name;
        }
    }

    public String getDescription() {
        synchronized (ChatStore.class) {
            return g.description;
        }
    }

    public String getOwner() {
        synchronized (ChatStore.class) {
            return g.owner;
        }
    }

    public boolean isAllowInvites() {
        synchronized (ChatStore.class) {
            return g.allowInvites;
        }
    }

    public List<String> getMembers() {
        synchronized (ChatStore.class) {
            return new ArrayList<String>(g.members);
        }
    }

    public int getAffiliationsCount() {
        synchronized (ChatStore.class) {
            return g.members.size();
        }
    }
}
