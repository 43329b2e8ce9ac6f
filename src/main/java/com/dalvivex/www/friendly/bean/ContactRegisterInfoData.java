/*
 * Plain holder of three strings (uid, name and face) with getters and setters and no logic. Any
 * field left unset reads as null.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A phone contact who has an account.
 */
public class ContactRegisterInfoData {
    private String uid;
    private String name;
    private String face;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
