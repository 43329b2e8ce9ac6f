/*
 * Holds one person found by a search as plain strings plus a single company record; every field
 * starts null, and each getter returns exactly what its setter stored, with no checks or copies.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A person in search results.
 */
public class ResultFriendInfoData {
    private String id;
    private String account;
    private String name;
    private String english_name;
    private String face;
    private String school;
    /**
     * Only one UserInfoCompany here, whereas UserInfoData keeps a list of them; it stays null when
     * no company was set.
     */
    private UserInfoCompany company;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public UserInfoCompany getCompany() {
        return company;
    }

    public void setCompany(UserInfoCompany company) {
        this.company = company;
    }
}
