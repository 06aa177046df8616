// Stands in for the Easemob chat SDK's group change listener (not available here): told when the
// logged-in user is removed from a group or a group of his is destroyed (on the main thread).
package com.easemob.chat;

public interface EMGroupChangeListener {
    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroy(String groupId, String groupName);
}
