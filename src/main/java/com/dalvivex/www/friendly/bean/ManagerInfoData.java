/*
 * Carries one manager record: ids linking it to a community and a superior, a title id, manager
 * and permission fields, identity and licence flags, a sort letter, status, name, English name,
 * avatar and a list of work entries. Every field but the work list is a String, so flags and ids
 * are raw text the caller must interpret. Nothing is checked or defaulted, so any field may be
 * null until its setter runs.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

public class ManagerInfoData {
    //社区ID
    private String id;
    //一级社区ID
    private String communityId;
    //上级ID
    private String uid;
    //管理员职称ID
    private String titleId;
    //是否是管理员
    private String isManager;
    //权限
    private String  authority;
    //实名
    private String real_identity;
    //执照是否完整
    private String license_complete;
    //排序字母
    private String letter;
    //认证状态
    private String status;
    //姓名
    private String name;
    //英文名字
    private String english_name;
    //头像
    private String face;
    //工作信息
    private List<UserInfoCompany> company;

    @Override
    public String toString() {
        // Prints the company list through the list's own toString, which calls each
        // UserInfoCompany's toString; a null list shows as null.
        return "ManagerInfoData{" +
                "id='" + id + '\'' +
                ", communityId='" + communityId + '\'' +
                ", uid='" + uid + '\'' +
                ", titleId='" + titleId + '\'' +
                ", isManager='" + isManager + '\'' +
                ", authority='" + authority + '\'' +
                ", real_identity='" + real_identity + '\'' +
                ", license_complete='" + license_complete + '\'' +
                ", letter='" + letter + '\'' +
                ", status='" + status + '\'' +
                ", name='" + name + '\'' +
                ", english_name='" + english_name + '\'' +
                ", face='" + face + '\'' +
                ", company=" + company +
                '}';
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

    /**
     * Returns the stored list object itself, so edits by the caller change this record.
     */
    public List<UserInfoCompany> getCompany() {
        return company;
    }

    /**
     * Keeps the given reference as is, including null.
     */
    public void setCompany(List<UserInfoCompany> company) {
        this.company = company;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    /**
     * Returns the manager flag as text; this class does not define which values mean yes.
     */
    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    /**
     * The permission value is stored as one string; no parsing into separate rights happens here.
     */
    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getReal_identity() {
        return real_identity;
    }

    public void setReal_identity(String real_identity) {
        this.real_identity = real_identity;
    }

    public String getLicense_complete() {
        return license_complete;
    }

    public void setLicense_complete(String license_complete) {
        this.license_complete = license_complete;
    }

    /**
     * Returns the sort letter unchanged; nothing checks that it is one character or upper case.
     */
    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /**
     * Status text is passed through unchanged.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
