// Stands for the IM SDK's EMContactListener (com.hyphenate): called by the in-process IM
// replacement's contact manager hooks (chat/EMContactManager) on the caller's thread.
package com.hyphenate;

public interface EMContactListener {
    void onContactAdded(String username);

    void onContactDeleted(String username);

    void onContactInvited(String username, String reason);

    void onFriendRequestAccepted(String username);

    void onFriendRequestDeclined(String username);
}
