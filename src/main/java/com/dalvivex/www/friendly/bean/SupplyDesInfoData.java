/*
 * Extends the supply record with three strings and carries them all through a Parcel: the
 * superclass writes and reads its own fields first, then this class appends tel, name and tags in
 * that order.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;

/**
 * The detail of a supply: the supply record plus phone, contact name and tags.
 */
public class SupplyDesInfoData extends SupplyData {
    private String tel;
    private String name;
    private String tags;

    public SupplyDesInfoData() {
    }

    /**
     * Reads in the order writeToParcel writes, after the fields of the superclass.
     */
    protected SupplyDesInfoData(Parcel in) {
        // Must run first, since the superclass fields sit at the front of the parcel; reading in
        // any other order would shift every value.
        super(in);
        tel = in.readString();
        name = in.readString();
        tags = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the superclass fields before the three added strings, matching the read order of
        // the Parcel constructor; a new field has to go in at the same position in both methods.
        super.writeToParcel(dest, flags);
        dest.writeString(tel);
        dest.writeString(name);
        dest.writeString(tags);
    }

    /**
     * Lets Android rebuild a SupplyDesInfoData from a parcel through the protected constructor, so
     * the three added fields come back too.
     */
    public static final Creator<SupplyDesInfoData> CREATOR = new Creator<SupplyDesInfoData>() {
        @Override
        public SupplyDesInfoData createFromParcel(Parcel in) {
            return new SupplyDesInfoData(in);
        }

        @Override
        public SupplyDesInfoData[] newArray(int size) {
            return new SupplyDesInfoData[size];
        }
    };

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
