/*
 * Holds one title record of a club as four strings and lets it travel between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must handle the fields in the same
 * order (id, name, serial_num, authority) because a Parcel is read back by position only, with no
 * field names. CREATOR is the static field the platform looks up to rebuild single instances and
 * arrays.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member title of a club, in the order serial_num gives.
 */
public class ClubTitleInfoData implements Parcelable {
    private String id;
    private String name;
    private String serial_num;
    /** The title's rights, a comma list (e.g. "set,bulletin"). */
    private String authority;

    public ClubTitleInfoData() {
    }

    /**
     * Builds a title with only a name; id, serial_num and authority stay null until their setters
     * run.
     */
    public ClubTitleInfoData(String name) {
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ClubTitleInfoData(Parcel in) {
        id = in.readString();
        name = in.readString();
        serial_num = in.readString();
        authority = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives it back, so unset fields round-trip as
        // null. Any new field needs a matching read at the same position in the Parcel
        // constructor, or every later value shifts.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(serial_num);
        dest.writeString(authority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClubTitleInfoData> CREATOR = new Creator<ClubTitleInfoData>() {
        @Override
        public ClubTitleInfoData createFromParcel(Parcel in) {
            return new ClubTitleInfoData(in);
        }

        @Override
        public ClubTitleInfoData[] newArray(int size) {
            return new ClubTitleInfoData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerial_num() {
        return serial_num;
    }

    public void setSerial_num(String serial_num) {
        this.serial_num = serial_num;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
