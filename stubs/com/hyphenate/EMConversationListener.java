// Stands for the IM SDK's EMConversationListener (com.hyphenate): told by the in-process IM
// replacement's chat manager, on the main thread, when a conversation gained a sent message.
package com.hyphenate;

public interface EMConversationListener {
    void onCoversationUpdate();
}
