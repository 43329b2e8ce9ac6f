// Stands for the IM SDK's EMConnectionListener (com.hyphenate): the in-process IM replacement
// (chat/EMClient) reports onConnected, on the main thread, for the logged-in user.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
