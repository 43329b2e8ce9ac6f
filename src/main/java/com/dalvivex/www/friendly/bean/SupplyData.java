/*
 * Holds one supply post: id, title, time, a province, city, name and country location, picture,
 * content, an int annex, type, address, top flag and time, and a list of TopCity areas. It
 * implements Parcelable so it can be passed between Android components; the Parcel constructor and
 * writeToParcel walk the fields in the same fixed order, and CREATOR, also exposed through
 * getCREATOR, turns a Parcel back into an object.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SupplyData implements Parcelable {
    private String id;
    private String title;
    private String addtime;
    private String area_province;
    private String area_city;
    private String area_name;
    private String area_country;
    private String pic;
    private String content;
    private int annex;
    private  String type;
    private String address;
    private String is_top;
    private String topTime;
    private List<TopCity> area;

    /**
     * Leaves strings and area null and annex 0, for filling through setters.
     */
    public SupplyData(){}

    /**
     * Field order must match writeToParcel exactly; here topTime comes before area, unlike
     * MyPostActInfoDataInfo where area is read before topTime, so do not copy an order from there.
     */
    protected SupplyData(Parcel in) {
        id = in.readString();
        title = in.readString();
        addtime = in.readString();
        area_province = in.readString();
        area_city = in.readString();
        area_name = in.readString();
        area_country = in.readString();
        pic = in.readString();
        content = in.readString();
        // annex is read as an int in the same slot where writeToParcel writes it with writeInt.
        annex = in.readInt();
        type = in.readString();
        address = in.readString();
        is_top = in.readString();
        topTime = in.readString();
        // Read last; TopCity.CREATOR builds each entry, and a list written as null comes back as
        // null.
        area = in.createTypedArrayList(TopCity.CREATOR);
    }



    @Override
    public int describeContents() {
        // Zero means no file descriptors are in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go first in declaration order; moving any line here without the matching read
        // line shifts every later field.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(addtime);
        dest.writeString(area_province);
        dest.writeString(area_city);
        dest.writeString(area_name);
        dest.writeString(area_country);
        dest.writeString(pic);
        dest.writeString(content);
        dest.writeInt(annex);
        dest.writeString(type);
        dest.writeString(address);
        dest.writeString(is_top);
        dest.writeString(topTime);
        // writeTypedList calls each TopCity's writeToParcel; a null list is written as a marker
        // that reads back as null.
        dest.writeTypedList(area);
    }

    @Override
    public String toString() {
        // Prints every field, with topTime labelled top_time; area uses TopCity's toString for
        // each entry.
        return "SupplyData{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", addtime='" + addtime + '\'' +
                ", area_province='" + area_province + '\'' +
                ", area_city='" + area_city + '\'' +
                ", area_name='" + area_name + '\'' +
                ", area_country='" + area_country + '\'' +
                ", pic='" + pic + '\'' +
                ", content='" + content + '\'' +
                ", annex=" + annex +
                ", type='" + type + '\'' +
                ", address='" + address + '\'' +
                ", is_top='" + is_top + '\'' +
                ", area=" + area +
                ", top_time='" + topTime + '\'' +
                '}';
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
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

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getArea_country() {
        return area_country;
    }

    public void setArea_country(String area_country) {
        this.area_country = area_country;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAnnex() {
        return annex;
    }

    public void setAnnex(int annex) {
        this.annex = annex;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    /**
     * Returns the stored list object, so edits by the caller change this instance.
     */
    public List<TopCity> getArea() {
        return area;
    }

    public void setArea(List<TopCity> area) {
        this.area = area;
    }

    /**
     * Static accessor returning the same CREATOR instance as the public field.
     */
    public static Creator<SupplyData> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<SupplyData> CREATOR = new Creator<SupplyData>() {
        @Override
        public SupplyData createFromParcel(Parcel in) {
            return new SupplyData(in);
        }

        @Override
        public SupplyData[] newArray(int size) {
            // Allocates only; slots stay null until filled.
            return new SupplyData[size];
        }
    };
}
