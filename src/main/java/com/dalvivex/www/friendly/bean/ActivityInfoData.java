/*
 * Holds one activity row as fastjson fills it through the setters; every value, times and pictures
 * included, stays a string. Each key binds to the property named by its accessor pair, so renaming
 * one changes the key it reads.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A club activity row. aid is the activity id; starttime keeps the spelling of its key.
 */
public class ActivityInfoData {
    private String id;
    private String aid;
    private String title;
    private String pic;
    private String addtime;
    /**
     * Kept as the raw text of its key; no parsing into a date happens here, and a missing key
     * leaves null.
     */
    private String starttime;
    private String userName;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
