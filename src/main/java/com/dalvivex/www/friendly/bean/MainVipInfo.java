/*
 * Holds a member's avatar, VIP flag, name and English name as four strings, stored and returned
 * unchanged through getters and setters.
 */
package com.dalvivex.www.friendly.bean;

public class MainVipInfo {
    //头像
    private String face;
    //是否是VIP
    private  String is_vip;
    //名字
    private String name;
    //英文名
    private String english_name;

    @Override
    public String toString() {
        // Prints all four fields, showing null for any field never set.
        return "MainVipInfo{" +
                "face='" + face + '\'' +
                ", is_vip='" + is_vip + '\'' +
                ", name='" + name + '\'' +
                ", english_name='" + english_name + '\'' +
                '}';
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    /**
     * Returns the VIP flag as text, not a boolean, so callers must compare its string value.
     */
    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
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
}
