/*
 * Holds one incoming friend request as strings plus a nested UserInfoCompany, with getters and
 * setters and no logic. name and english_name are separate fields, so a display that falls back
 * from one to the other must do so itself.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A friend request: who sent it and the message.
 */
public class FriendApplyInfo {
    private String from_uid;
    private String face;
    private String name;
    private String english_name;
    private String content;
    /**
     * company is null until set, so check getCompany() before reading its fields.
     */
    private UserInfoCompany company;

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserInfoCompany getCompany() {
        return company;
    }

    public void setCompany(UserInfoCompany company) {
        this.company = company;
    }
}
