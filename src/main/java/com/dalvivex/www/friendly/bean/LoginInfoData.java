package com.dalvivex.www.friendly.bean;

/**
 * Answer of the login: uid is the IM name and user id, all the cookie sent back on each call.
 */
public class LoginInfoData {
    private String uid;
    private String all;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }
}
