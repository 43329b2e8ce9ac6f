/*
 * Carries the data of one forwarded card as six strings and implements Parcelable so it can be
 * passed in an Intent or Bundle. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them, type first and address last. A Parcel has no field names, so
 * reordering either side alone shifts every value into the wrong field. CREATOR is the static
 * factory the platform looks up by that name to rebuild instances and arrays.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is forwarded into a chat: type "friend", "act", "supply" or "community", and the card it shows.
 */
public class ForwardInfo implements Parcelable {
    private String type;
    private String id;
    private String title;
    private String pic;
    private String time;
    private String address;

    /**
     * Leaves all six fields null; the setters fill them one by one.
     */
    public ForwardInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ForwardInfo(Parcel in) {
        type = in.readString();
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        time = in.readString();
        address = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeString(time);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardInfo> CREATOR = new Creator<ForwardInfo>() {
        @Override
        public ForwardInfo createFromParcel(Parcel in) {
            return new ForwardInfo(in);
        }

        @Override
        public ForwardInfo[] newArray(int size) {
            return new ForwardInfo[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
