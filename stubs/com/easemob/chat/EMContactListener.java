// Stands in for the Easemob chat SDK's contact listener (not available here): told, on the calling
// thread, when the logged-in user gains or loses contacts.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
    void onContactAdded(List<String> usernames);

    void onContactDeleted(List<String> usernames);
}
