// Stands for the IM SDK's message (com.hyphenate.chat.EMMessage) in the in-process IM replacement:
// a text, voice or image body, sender and receiver, string attributes, direction and send status.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage implements Serializable {
    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    /**
     * The stub has only three message types, while the Hyphenate SDK's EMMessage.Type also has
     * video, location, file and command messages.
     */
    public enum Type {TXT, IMAGE, VOICE}

    private final String msgId = UUID.randomUUID().toString();
    private final long msgTime = System.currentTimeMillis();
    private final Type type;
    private final EMMessageBody body;
    String from;
    String to;
    private ChatType chatType = ChatType.Chat;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private final Map<String, String> attributes = new HashMap<>();
    boolean unread;
    transient EMCallBack callback;

    private EMMessage(Type type, EMMessageBody body, String to) {
        this.type = type;
        this.body = body;
        this.from = EMClient.getInstance().currentUser;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(text), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int seconds, String to) {
        return new EMMessage(Type.VOICE, new EMVoiceMessageBody(new File(filePath), seconds), to);
    }

    /**
     * This stub ignores sendOriginalImage and always keeps the given file as is, whereas the
     * Hyphenate SDK sends a compressed copy of a large image when it is false.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(filePath)), to);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Direct direct() {
        return direct;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public Status status() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        String value = attributes.get(key);
        if (!attributes.containsKey(key)) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }
}
