/*
 * Carries one detail record, almost all of it as Strings, plus a list of TopCity entries and a
 * list of annex strings, and can move between Android components through a Parcel. The Parcel
 * constructor and writeToParcel must keep the same field order, and that order differs from the
 * declaration order: area travels after audit, not after people_num. CREATOR is what the framework
 * calls to rebuild instances. toString dumps every field for logging.
 */
package com.dalvivex.www.friendly.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActDetailsInfoData implements Parcelable {

    private String id;
    private String title;
    private String subtitle;
    private String class_id;
    private String area_province;
    private String area_city;
    private String area_name;
    private String address;
    private String start_time;
    private String end_time;
    private String pic;
    /**
     * Counts and amounts such as this one are held as Strings, so callers must parse them before
     * doing any arithmetic.
     */
    private String people_num;
    /**
     * Parcelled with writeList and read back with readArrayList using TopCity's class loader, so
     * its elements must be a type that Parcel.writeList accepts.
     */
    private List<TopCity> area;
    private String organizer;
    private String partner;
    private String co_sponsor;
    private String content;
    /**
     * Written with writeStringList and read with createStringArrayList, so a null list comes back
     * as null and a filled list comes back as a new ArrayList.
     */
    private List<String> annex;
    private String audit;
    private String top_time;
    private String amount;
    private String is_top;
    private String applicants_num;
    private String audited;
    private String not_reviewed;
    /**
     * start_date and end_date are stored and parcelled separately from start_time and end_time, so
     * setting one pair never updates the other.
     */
    private String start_date;
    private String end_date;

    /**
     * Leaves every field null until the setters fill it.
     */
    public ActDetailsInfoData() {
    }

    /**
     * A Parcel carries no field names, so each read must sit at the same position as its write in
     * writeToParcel. Swapping two reads would quietly put values into the wrong fields.
     */
    protected ActDetailsInfoData(Parcel in) {
        id = in.readString();
        title = in.readString();
        subtitle = in.readString();
        class_id = in.readString();
        area_province = in.readString();
        area_city = in.readString();
        area_name = in.readString();
        address = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        pic = in.readString();
        people_num = in.readString();
        organizer = in.readString();
        partner = in.readString();
        co_sponsor = in.readString();
        content = in.readString();
        annex = in.createStringArrayList();
        audit = in.readString();
        area = in.readArrayList(TopCity.class.getClassLoader());
        top_time = in.readString();
        amount = in.readString();
        is_top = in.readString();
        applicants_num = in.readString();
        audited = in.readString();
        not_reviewed = in.readString();
        start_date = in.readString();
        end_date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(class_id);
        dest.writeString(area_province);
        dest.writeString(area_city);
        dest.writeString(area_name);
        dest.writeString(address);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(pic);
        dest.writeString(people_num);
        dest.writeString(organizer);
        dest.writeString(partner);
        dest.writeString(co_sponsor);
        dest.writeString(content);
        // Uses the list-aware writer so the constructor can rebuild annex with
        // createStringArrayList. A plain writeList would not pair with that read.
        dest.writeStringList(annex);
        dest.writeString(audit);
        dest.writeList(area);
        dest.writeString(top_time);
        dest.writeString(amount);
        dest.writeString(is_top);
        dest.writeString(applicants_num);
        dest.writeString(audited);
        dest.writeString(not_reviewed);
        dest.writeString(start_date);
        dest.writeString(end_date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static factory that Parcelable requires for unmarshalling. createFromParcel delegates to the
     * protected constructor, and newArray supplies typed arrays when a Parcel reads arrays of this
     * class.
     */
    public static final Creator<ActDetailsInfoData> CREATOR = new Creator<ActDetailsInfoData>() {
        @Override
        public ActDetailsInfoData createFromParcel(Parcel in) {
            return new ActDetailsInfoData(in);
        }

        @Override
        public ActDetailsInfoData[] newArray(int size) {
            return new ActDetailsInfoData[size];
        }
    };

    @Override
    public String toString() {
        return "ActDetailsInfoData{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", class_id='" + class_id + '\'' +
                ", area_province='" + area_province + '\'' +
                ", area_city='" + area_city + '\'' +
                ", area_name='" + area_name + '\'' +
                ", address='" + address + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", pic='" + pic + '\'' +
                ", people_num='" + people_num + '\'' +
                ", organizer=" + organizer +
                ", partner=" + partner +
                ", co_sponsor=" + co_sponsor +
                ", content='" + content + '\'' +
                ", annex=" + annex +
                ", audit='" + audit + '\'' +
                ", area=" + area +
                ", top_time='" + top_time + '\'' +
                ", amount='" + amount + '\'' +
                ", is_top='" + is_top + '\'' +
                ", applicants_num='" + applicants_num + '\'' +
                ", audited='" + audited + '\'' +
                ", not_reviewed='" + not_reviewed + '\'' +
                ", start_date='" + start_date + '\'' +
                ", end_date='" + end_date + '\'' +
                '}';
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes are visible in this
     * object.
     */
    public List<String> getAnnex() {
        return annex;
    }

    /**
     * Stores the reference as given, so the caller and this object share one list from then on.
     */
    public void setAnnex(List<String> annex) {
        this.annex = annex;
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPeople_num() {
        return people_num;
    }

    public void setPeople_num(String people_num) {
        this.people_num = people_num;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getCo_sponsor() {
        return co_sponsor;
    }

    public void setCo_sponsor(String co_sponsor) {
        this.co_sponsor = co_sponsor;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    /**
     * Returns the shared list. After unparcelling it is the ArrayList built by readArrayList.
     */
    public List<TopCity> getArea() {
        return area;
    }

    /**
     * No type or null check here. Any list assigned will later go through writeList when the
     * object is parcelled.
     */
    public void setArea(List<TopCity> area) {
        this.area = area;
    }

    public String getTop_time() {
        return top_time;
    }

    public void setTop_time(String top_time) {
        this.top_time = top_time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Returned as the raw String, and nothing in this class gives it a boolean meaning.
     */
    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    public String getApplicants_num() {
        return applicants_num;
    }

    public void setApplicants_num(String applicants_num) {
        this.applicants_num = applicants_num;
    }

    /**
     * audited and not_reviewed are independent Strings, and nothing here keeps them consistent
     * with each other or with audit.
     */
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

    /**
     * Separate from getStart_time, as described at the field.
     */
    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    /**
     * Plain assignment with no validation, so any format or null is accepted and parcelled as is.
     */
    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }
}
