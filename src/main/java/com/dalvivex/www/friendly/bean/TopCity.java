/*
 * Holds a province, a city and a pcc string for one area entry and implements Parcelable, so lists
 * of it can be written and rebuilt inside parcelable beans such as SupplyData and
 * MyPostActInfoDataInfo. The Parcel constructor reads the three strings in the same order
 * writeToParcel writes them.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopCity implements Parcelable {
    private String province;
    private String city;
    private String pcc;


    public TopCity(){}
    /**
     * The order province, city, pcc must match writeToParcel; a swap would silently exchange
     * values.
     */
    protected TopCity(Parcel in) {
        province = in.readString();
        city = in.readString();
        pcc = in.readString();
    }

    /**
     * Used by createTypedArrayList in the beans that hold area lists.
     */
    public static final Creator<TopCity> CREATOR = new Creator<TopCity>() {
        @Override
        public TopCity createFromParcel(Parcel in) {
            return new TopCity(in);
        }

        @Override
        public TopCity[] newArray(int size) {
            return new TopCity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(pcc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TopCity{" +
                "province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", pcc='" + pcc + '\'' +
                '}';
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPcc() {
        return pcc;
    }

    public void setPcc(String pcc) {
        this.pcc = pcc;
    }
}
