/*
 * Holds an author as uid, face and name strings plus a nested UserInfoCompany, with plain getters
 * and setters.
 */
package com.dalvivex.www.friendly.bean;

/**
 * The author of a dynamic.
 */
public class DynamicUserInfo {
    private String uid;
    private String face;
    private String name;
    /**
     * company is null on a new instance, so check getCompany() before reading through it.
     */
    private UserInfoCompany company;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public UserInfoCompany getCompany() {
        return company;
    }

    public void setCompany(UserInfoCompany company) {
        this.company = company;
    }
}
