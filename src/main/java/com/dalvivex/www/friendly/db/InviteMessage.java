package com.dalvivex.www.friendly.db;

/**
 * A friend invitation received over IM, or the notice that the other side accepted one.
 */
public class InviteMessage {
    private String from;
    private long time;
    private String reason;
    private InviteMessageStatus status;
    private String groupId;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public InviteMessageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMessageStatus status) {
        this.status = status;
    }

    /**
     * @return the group of a group invitation; null for a friend invitation
     */
    public String getGroupId() {
        return groupId;
    }

    public enum InviteMessageStatus {
        /** the user was invited to be a friend */
        BEINVITEED,
        /** the other side agreed to the user's invitation */
        BEAGREED
    }
}
