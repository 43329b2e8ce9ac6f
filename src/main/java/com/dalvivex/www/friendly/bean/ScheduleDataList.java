/*
 * Holds one schedule entry as five strings that are stored and returned unchanged, with no parsing
 * or validation.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A schedule entry: aid is the activity, startTime in seconds.
 */
public class ScheduleDataList {
    private String id;
    private String aid;
    private String title;
    private String address;
    /**
     * Kept as a String, so turning the seconds into a date is up to the caller, and a null or
     * non-numeric value reaches the caller as it is.
     */
    private String startTime;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
