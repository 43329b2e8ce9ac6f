package com.dalvivex.www.friendly.bean;

/**
 * A pinning period: day is its number of days.
 */
public class TopDaysInfoData {
    private int id;
    private int day;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
