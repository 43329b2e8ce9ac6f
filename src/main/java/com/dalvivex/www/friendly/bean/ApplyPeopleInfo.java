package com.dalvivex.www.friendly.bean;

/**
 * A person applying to join a club: the member record plus phone, message and English name.
 */
public class ApplyPeopleInfo extends ClubMemberData {
    private String mobile;
    private String info;
    private String english_name;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }
}
