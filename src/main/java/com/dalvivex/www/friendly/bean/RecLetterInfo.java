/*
 * Holds one recommendation letter together with the display fields of whoever it concerns, with
 * getters and setters and no logic. The same record carries person fields (face, english_name,
 * real_identity, company) and club fields (communityId, logo, license_complete, info). The class
 * never checks type, so fields of either group may be null. expangLetter is the only field that
 * holds view state rather than letter data.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A recommendation letter for a person or a club. expangLetter is whether the letter is shown unfolded.
 */
public class RecLetterInfo {
    private String id;
    /**
     * uid, communityId and recommendUid are independent keys kept as strings; nothing in the class
     * ties one to another.
     */
    private String uid;
    private String content;
    private String pic;
    private String type;
    private String communityId;
    private String recommendUid;
    private String addtime;
    private String name;
    private String logo;
    /**
     * license_complete and real_identity are text, so tests compare strings with equals and must
     * allow for null.
     */
    private String license_complete;
    private String real_identity;
    private String info;
    private String face;
    private String english_name;
    /**
     * company is a nested UserInfoCompany that is null until set; check getCompany() before
     * reading its fields.
     */
    private UserInfoCompany company;
    /**
     * expangLetter is a primitive boolean, false on a new instance, so every letter starts folded.
     * Code that toggles it must write the new value back with setExpangLetter so the state stays
     * with this record.
     */
    private boolean expangLetter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getRecommendUid() {
        return recommendUid;
    }

    public void setRecommendUid(String recommendUid) {
        this.recommendUid = recommendUid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLicense_complete() {
        return license_complete;
    }

    public void setLicense_complete(String license_complete) {
        this.license_complete = license_complete;
    }

    public String getReal_identity() {
        return real_identity;
    }

    public void setReal_identity(String real_identity) {
        this.real_identity = real_identity;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getEnglish_name() {
        return english_name;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public UserInfoCompany getCompany() {
        return company;
    }

    public void setCompany(UserInfoCompany company) {
        this.company = company;
    }

    public boolean isExpangLetter() {
        return expangLetter;
    }

    public void setExpangLetter(boolean expangLetter) {
        this.expangLetter = expangLetter;
    }
}
