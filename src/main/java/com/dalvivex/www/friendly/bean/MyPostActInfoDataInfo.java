/*
 * Holds one posted activity as text fields plus an int annex and a list of TopCity areas, and can
 * travel between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means changing both in
 * step or every later field shifts. CREATOR is the static entry point the platform uses to rebuild
 * instances and arrays from a Parcel.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyPostActInfoDataInfo implements Parcelable {
    private String id;
    private String title;
    private String pic;
    private String addtime;
    private String address;
    private int annex;
    private String applicants_num;
    private String audited;
    private String not_reviewed;
    private String is_top;
    private List<TopCity> area;
    private String topTime;
    private String start_time;

    /**
     * Returns the same topTime value as getTopTime; both getters read one field, so either name
     * gives the same result.
     */
    public String getTop_time() {
        return topTime;
    }

    @Override
    public String toString() {
        return "MyPostActInfoDataInfo{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", addtime='" + addtime + '\'' +
                ", address='" + address + '\'' +
                ", annex=" + annex +
                ", applicants_num='" + applicants_num + '\'' +
                ", audited='" + audited + '\'' +
                ", not_reviewed='" + not_reviewed + '\'' +
                ", is_top='" + is_top + '\'' +
                ", area=" + area +
                ", top_time='" + topTime + '\'' +
                ", start_time='" + start_time + '\'' +
                '}';
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public List<TopCity> getArea() {
        return area;
    }

    public void setArea(List<TopCity> area) {
        this.area = area;
    }
    /**
     * Leaves every string and the area list null and annex at 0, for code that fills fields
     * through setters.
     */
    public MyPostActInfoDataInfo(){

    }
    /**
     * Reads in write order: id, title, pic, addtime, address, annex as int, the counts and flags,
     * area, then topTime and start_time; any mismatch with writeToParcel misreads everything after
     * it.
     */
    protected MyPostActInfoDataInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        pic = in.readString();
        addtime = in.readString();
        address = in.readString();
        annex = in.readInt();
        applicants_num = in.readString();
        audited = in.readString();
        not_reviewed = in.readString();
        is_top = in.readString();
        // Rebuilds the area list with TopCity.CREATOR; a null list written by writeTypedList comes
        // back as null, not empty.
        area = in.createTypedArrayList(TopCity.CREATOR);
        topTime = in.readString();
        start_time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(pic);
        dest.writeString(addtime);
        dest.writeString(address);
        // annex is the only int here, so it must use writeInt to match readInt on the reading
        // side.
        dest.writeInt(annex);
        dest.writeString(applicants_num);
        dest.writeString(audited);
        dest.writeString(not_reviewed);
        dest.writeString(is_top);
        // Each TopCity writes itself through its own writeToParcel, so changes to TopCity's field
        // order flow into this parcel too.
        dest.writeTypedList(area);
        dest.writeString(topTime);
        dest.writeString(start_time);
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Platform hook that calls the Parcel constructor; newArray only allocates an array of the
     * given size with every slot null.
     */
    public static final Creator<MyPostActInfoDataInfo> CREATOR = new Creator<MyPostActInfoDataInfo>() {
        @Override
        public MyPostActInfoDataInfo createFromParcel(Parcel in) {
            return new MyPostActInfoDataInfo(in);
        }

        @Override
        public MyPostActInfoDataInfo[] newArray(int size) {
            return new MyPostActInfoDataInfo[size];
        }
    };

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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String   getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAnnex() {
        return annex;
    }

    public void setAnnex(int annex) {
        this.annex = annex;
    }

    public String getApplicants_num() {
        return applicants_num;
    }

    public void setApplicants_num(String applicants_num) {
        this.applicants_num = applicants_num;
    }

    public String getAudited() {
        return audited;
    }

    public void setAudited(String audited) {
        this.audited = audited;
    }

    public String getNot_reviewed() {
        return not_reviewed;
    }

    public void setNot_reviewed(String not_reviewed) {
        this.not_reviewed = not_reviewed;
    }

    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }
}
