// Stands for the IM SDK's chat manager (com.hyphenate.chat.EMChatManager) in the in-process IM
// replacement: the current user's conversations, keyed by peer id and stored under the app's
// files dir, and the message and conversation listeners. With no remote peer, receiveMessage is
// the hook through which a message from another user arrives.
package com.hyphenate.chat;

import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Hashtable<String, EMConversation> conversations = new Hashtable<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    void reset() {
        messageListeners.clear();
        conversationListeners.clear();
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        conversationListeners.add(listener);
    }

    public void removeConversationListener(EMConversationListener listener) {
        conversationListeners.remove(listener);
    }

    /** Each message carries its own chat type, so the conversation keeps none. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(id);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(id);
                conversations.put(id, conversation);
            }
            return conversation;
        }
    }

    /** The live map; changes to it are made while holding its lock. */
    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** Removes the conversation with its messages (the app always asks for both). */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        boolean removed = conversations.remove(id) != null;
        save();
        return removed;
    }

    /** Reads the current user's stored conversations (none when no user is logged in). */
    @SuppressWarnings("unchecked")
    public void loadAllConversations() {
        Map<String, EMConversation> stored = client.currentUser == null ? null
                : (Map<String, EMConversation>) client.read(fileName());
        synchronized (conversations) {
            conversations.clear();
            if (stored != null) {
                conversations.putAll(stored);
            }
        }
    }

    /**
     * Sends to conversation getTo(): the status goes INPROGRESS, then SUCCESS, or FAIL when no user
     * is logged in or the voice or image file is missing; then the status callback, then the
     * conversation listeners on the main thread. A FAIL message may be sent again.
     */
    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.INPROGRESS);
        getConversation(message.getTo(), conversationType(message), true).addMessage(message);
        String file = message.getBody().localUrl;
        boolean sent = client.currentUser != null && (file == null || new File(file).exists());
        message.setStatus(sent ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL);
        save();
        if (message.callback != null) {
            if (sent) {
                message.callback.onSuccess();
            } else {
                message.callback.onError(1, client.currentUser == null ? "not logged in" : "file not found: " + file);
            }
        }
        for (final EMConversationListener listener : conversationListeners) {
            EMClient.runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onCoversationUpdate();
                }
            });
        }
    }

    /**
     * Hook standing in for the remote peer: the message (made with an EMMessage factory) arrives
     * from user {@code from} to the current user (or to its group, for group chats). It is stored
     * unread in its conversation, and every message listener gets onMessageReceived on the main
     * thread.
     */
    public void receiveMessage(String from, final EMMessage message) {
        message.from = from;
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            message.to = client.currentUser;
        }
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setStatus(EMMessage.Status.SUCCESS);
        message.unread = true;
        String id = message.getChatType() == EMMessage.ChatType.Chat ? from : message.getTo();
        getConversation(id, conversationType(message), true).addMessage(message);
        save();
        EMClient.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (EMMessageListener listener : messageListeners) {
                    listener.onMessageReceived(Collections.singletonList(message));
                }
            }
        });
    }

    /** Stores the current user's conversations. */
    synchronized void save() {
        if (client.currentUser != null) {
            client.write(fileName(), conversations);
        }
    }

    private String fileName() {
        return "em_chat_" + client.currentUser;
    }

    private static EMConversation.EMConversationType conversationType(EMMessage message) {
        return EMConversation.EMConversationType.valueOf(message.getChatType().name());
    }
}
