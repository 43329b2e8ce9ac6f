/*
 * Holds a user's profile: names, contact details, a home area and a native area each given as a
 * name, province and city, an assistant, flags kept as strings, a VIP flag kept as an int, and
 * lists of schools and companies. Every field starts null, or 0 for is_vip, and each accessor
 * passes the value through with no checks, copies or defaults, so callers must handle missing data
 * themselves.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

/**
 * A user's profile. code is the invite code; sex "1" or "2"; open the privacy choice.
 */
public class UserInfoData {
    private String name;
    private String english_name;
    private String face;
    private String mobile;
    /**
     * A string, so "1" and "2" are compared as text; any other value, or null, is kept as it is.
     */
    private String sex;
    private String email;
    private String address;
    /**
     * The area_* and native_* fields each come as a name plus separate province and city strings;
     * none of them is derived from the others here.
     */
    private String area_name;
    private String area_province;
    private String area_city;
    private String native_name;
    private String native_province;
    private String native_city;
    private String assistant_name;
    private String assistant_tel;
    /**
     * A string like sex, compared as text, and null until set.
     */
    private String open;
    private String code;
    /**
     * A string flag, unlike is_vip, which is an int, so the two are read differently.
     */
    private String is_record;
    /**
     * An int, so a value that is never set reads as 0 rather than null.
     */
    private int is_vip;
    /**
     * Plain strings, whereas ResultFriendInfoData keeps school as a single string.
     */
    private List<String> school;
    /**
     * Each entry is a full UserInfoCompany, which is Parcelable; this class itself is not, so only
     * the companies can go into a parcel directly.
     */
    private List<UserInfoCompany> company;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getArea_province() {
        return area_province;
    }

    public void setArea_province(String area_province) {
        this.area_province = area_province;
    }

    public String getArea_city() {
        return area_city;
    }

    public void setArea_city(String area_city) {
        this.area_city = area_city;
    }

    public String getNative_name() {
        return native_name;
    }

    public void setNative_name(String native_name) {
        this.native_name = native_name;
    }

    public String getNative_province() {
        return native_province;
    }

    public void setNative_province(String native_province) {
        this.native_province = native_province;
    }

    public String getNative_city() {
        return native_city;
    }

    public void setNative_city(String native_city) {
        this.native_city = native_city;
    }

    public String getAssistant_name() {
        return assistant_name;
    }

    public void setAssistant_name(String assistant_name) {
        this.assistant_name = assistant_name;
    }

    public String getAssistant_tel() {
        return assistant_tel;
    }

    public void setAssistant_tel(String assistant_tel) {
        this.assistant_tel = assistant_tel;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIs_record() {
        return is_record;
    }

    public void setIs_record(String is_record) {
        this.is_record = is_record;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public List<String> getSchool() {
        // Returns the stored list itself, not a copy, so changes made by the caller show up in
        // this object.
        return school;
    }

    public void setSchool(List<String> school) {
        this.school = school;
    }

    public List<UserInfoCompany> getCompany() {
        // Also returns the stored list and not a copy; null if it was never set.
        return company;
    }

    public void setCompany(List<UserInfoCompany> company) {
        this.company = company;
    }
}
