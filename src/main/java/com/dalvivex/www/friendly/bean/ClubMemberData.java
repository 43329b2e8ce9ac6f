/*
 * Holds one member record as Strings plus a nested UserInfoCompany, and can cross Android
 * component boundaries through a Parcel. The Parcel constructor reads the 14 fields in the same
 * order that writeToParcel writes them. company is read with readParcelable using
 * UserInfoCompany's class loader. CREATOR rebuilds instances from a parcel, and the getters and
 * setters give direct field access with no checks.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClubMemberData implements Parcelable{
    private String id;
    private String communityId;
    private String uid;
    private String titleId;
    /**
     * The manager flag is a String, so checks must compare its text rather than a boolean.
     */
    private String isManager;
    private String authority;
    private String real_identity;
    private String license_complete;
    private String letter;
    private String status;
    private String name;
    private String face;
    /**
     * Nested object carried inside the parcel. Because writeParcelable accepts it, UserInfoCompany
     * must implement Parcelable.
     */
    private UserInfoCompany company;
    private String title;

    /**
     * Leaves every field null so that setters can fill them later.
     */
    public ClubMemberData() {
    }

    /**
     * The read order is the wire format. Each read must match the write at the same position, and
     * company sits between face and title.
     */
    protected ClubMemberData(Parcel in) {
        id = in.readString();
        communityId = in.readString();
        uid = in.readString();
        titleId = in.readString();
        isManager = in.readString();
        authority = in.readString();
        real_identity = in.readString();
        license_complete = in.readString();
        letter = in.readString();
        status = in.readString();
        name = in.readString();
        face = in.readString();
        // If a null company was written, readParcelable returns null, so getCompany can yield null
        // after a round trip.
        company = in.readParcelable(UserInfoCompany.class.getClassLoader());
        title = in.readString();
    }

    /**
     * Static factory that Parcelable requires. createFromParcel delegates to the protected
     * constructor, and newArray allocates typed arrays for array reads.
     */
    public static final Creator<ClubMemberData> CREATOR = new Creator<ClubMemberData>() {
        @Override
        public ClubMemberData createFromParcel(Parcel in) {
            return new ClubMemberData(in);
        }

        @Override
        public ClubMemberData[] newArray(int size) {
            return new ClubMemberData[size];
        }
    };

    @Override
    public String toString() {
        return "ClubMemberData{" +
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
                ", face='" + face + '\'' +
                ", company=" + company +
                ", title='" + title + '\'' +
                '}';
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

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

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

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /**
     * Returns the nested object itself, so changes the caller makes to it show up in this record.
     */
    public UserInfoCompany getCompany() {
        return company;
    }

    public void setCompany(UserInfoCompany company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(communityId);
        dest.writeString(uid);
        dest.writeString(titleId);
        dest.writeString(isManager);
        dest.writeString(authority);
        dest.writeString(real_identity);
        dest.writeString(license_complete);
        dest.writeString(letter);
        dest.writeString(status);
        dest.writeString(name);
        dest.writeString(face);
        // Placed between face and title so that it lines up with the readParcelable call in the
        // constructor.
        dest.writeParcelable(company, flags);
        dest.writeString(title);
    }
}
