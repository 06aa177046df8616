// Stands in for the Easemob chat SDK's group change listener (not available here): told, on the
// main thread, when the logged-in user is removed from a group (nothing here destroys a group
// under him, so onGroupDestroy is never called).
package com.easemob.chat;

public interface EMGroupChangeListener {
    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroy(String groupId, String groupName);
}
