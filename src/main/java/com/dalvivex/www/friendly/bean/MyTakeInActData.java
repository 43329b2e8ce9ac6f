/*
 * Holds one sign-up record as six strings with getters and setters. id and aid are separate
 * fields, and setting one never changes the other, so code that needs the activity reads aid.
 */
package com.dalvivex.www.friendly.bean;

/**
 * An activity the user signed up for: aid is the activity, audit its review state.
 */
public class MyTakeInActData {
    private String id;
    private String aid;
    private String title;
    private String addtime;
    private String address;
    /**
     * audit is a String, so states are compared with equals. A null audit must be handled before
     * calling equals on it.
     */
    private String audit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }
}
