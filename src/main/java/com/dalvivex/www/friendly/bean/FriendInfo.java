/*
 * Extends UserInfoData with extra fields and makes the combined type Parcelable. Three accessor
 * pairs override the parent's, so reads and writes of is_vip, code and is_record go to fields
 * declared here. The Parcel constructor and writeToParcel cover only the 16 fields of this class,
 * in the same order. Nothing here calls into UserInfoData, so any state held only there is not
 * part of the parcel.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendInfo extends UserInfoData implements Parcelable {
    /**
     * Together with is_friend this is one of two ints, and they are parcelled first with writeInt.
     * Every later field is a String.
     */
    private int is_vip;
    private int is_friend;
    /**
     * In this class, expiration, messages_num, secretary_num and status are assigned only by the
     * Parcel constructor, since they have no accessors here.
     */
    private String expiration;
    private String messages_num;
    private String secretary_num;
    private String status;
    private String code;
    private String is_record;
    private String uid;
    private String pic;
    private String motto;

    private String story;
    private String product_pict;
    private String recommended_reason;
    private String link;
    private String link_status;

    /**
     * Sets nothing, so the String fields start null and the two ints start at 0.
     */
    public FriendInfo() {
    }

    /**
     * Reads in the sequence writeToParcel writes, two ints and then fourteen Strings. Reading one
     * field out of order would shift every value that follows it.
     */
    protected FriendInfo(Parcel in) {
        is_vip = in.readInt();
        is_friend = in.readInt();
        expiration = in.readString();
        messages_num = in.readString();
        secretary_num = in.readString();
        status = in.readString();
        code = in.readString();
        is_record = in.readString();
        uid = in.readString();
        pic = in.readString();
        motto = in.readString();
        story = in.readString();
        product_pict = in.readString();
        recommended_reason = in.readString();
        link = in.readString();
        link_status = in.readString();
    }

    /**
     * Static factory that Parcelable requires. createFromParcel delegates to the protected
     * constructor, and newArray allocates typed arrays.
     */
    public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel in) {
            return new FriendInfo(in);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FriendInfo{" +
                "is_friend=" + is_friend +
                ", is_vip=" + is_vip +
                ", expiration='" + expiration + '\'' +
                ", messages_num='" + messages_num + '\'' +
                ", secretary_num='" + secretary_num + '\'' +
                ", status='" + status + '\'' +
                ", code='" + code + '\'' +
                ", is_record='" + is_record + '\'' +
                ", uid='" + uid + '\'' +
                ", pic='" + pic + '\'' +
                ", motto='" + motto + '\'' +
                ", story='" + story + '\'' +
                ", product_pict='" + product_pict + '\'' +
                ", recommended_reason='" + recommended_reason + '\'' +
                ", link='" + link + '\'' +
                ", link_status='" + link_status + '\'' +
                '}';
    }

    public int getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(int is_friend) {
        this.is_friend = is_friend;
    }

    /**
     * Overrides the parent accessor to return this class's is_vip, so what the parent's version
     * would return is bypassed.
     */
    @Override
    public int getIs_vip() {
        return is_vip;
    }

    @Override
    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * Overrides the parent accessor to read this class's code field. setCode below writes to the
     * same field.
     */
    @Override
    public String getCode() {
        return code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Overrides the parent accessor in the same way, backed by this class's is_record.
     */
    @Override
    public String getIs_record() {
        return is_record;
    }

    @Override
    public void setIs_record(String is_record) {
        this.is_record = is_record;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getProduct_pict() {
        return product_pict;
    }

    public void setProduct_pict(String product_pict) {
        this.product_pict = product_pict;
    }

    public String getRecommended_reason() {
        return recommended_reason;
    }

    public void setRecommended_reason(String recommended_reason) {
        this.recommended_reason = recommended_reason;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink_status() {
        return link_status;
    }

    public void setLink_status(String link_status) {
        this.link_status = link_status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_vip);
        dest.writeInt(is_friend);
        dest.writeString(expiration);
        dest.writeString(messages_num);
        dest.writeString(secretary_num);
        dest.writeString(status);
        dest.writeString(code);
        dest.writeString(is_record);
        dest.writeString(uid);
        dest.writeString(pic);
        dest.writeString(motto);
        dest.writeString(story);
        dest.writeString(product_pict);
        dest.writeString(recommended_reason);
        dest.writeString(link);
        dest.writeString(link_status);
    }
}
