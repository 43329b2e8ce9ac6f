// Stands for the IM SDK's conversation (com.hyphenate.chat.EMConversation) in the in-process IM
// replacement: the messages exchanged with one peer, oldest first, with their unread marks.
package com.hyphenate.chat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation implements Serializable {
    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final String id;
    private final List<EMMessage> messages = Collections.synchronizedList(new ArrayList<EMMessage>());

    EMConversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    /** A copy: the caller may change it freely. */
    public List<EMMessage> getAllMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public int getAllMsgCount() {
        return messages.size();
    }

    /** Up to pageSize messages just before startMsgId (before the end when it is null), oldest first. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        synchronized (messages) {
            int end = messages.size();
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                }
            }
            return new ArrayList<>(messages.subList(Math.max(0, end - pageSize), end));
        }
    }

    public void markAllMessagesAsRead() {
        synchronized (messages) {
            for (EMMessage message : messages) {
                message.unread = false;
            }
        }
        EMClient.getInstance().chatManager().save();
    }

    public void markMessageAsRead(String msgId) {
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.getMsgId().equals(msgId)) {
                    message.unread = false;
                }
            }
        }
        EMClient.getInstance().chatManager().save();
    }

    public int getUnreadMsgCount() {
        int count = 0;
        synchronized (messages) {
            for (EMMessage message : messages) {
                if (message.unread) {
                    count++;
                }
            }
        }
        return count;
    }

    public EMMessage getLastMessage() {
        synchronized (messages) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Adds the message unless it is already here (a message sent again). */
    void addMessage(EMMessage message) {
        synchronized (messages) {
            for (EMMessage m : messages) {
                if (m.getMsgId().equals(message.getMsgId())) {
                    return;
                }
            }
            messages.add(message);
        }
    }
}
