/*
 * Holds one ad as fastjson fills it by property name, all values as strings. AdsData extends it
 * with review and payment status, so the same fields also fill each entry of one's own ads list.
 */
package com.dalvivex.www.friendly.bean;

/**
 * An ad: picture, link, the dates it runs (seconds) and where it shows.
 */
public class AdsDetailsInfoData {
    private String id;
    private String title;
    private String pic;
    private String link;
    /**
     * Start and end stay strings of seconds; turning them into dates is left to the caller, and an
     * absent key leaves null.
     */
    private String startDate;
    private String endDate;
    /**
     * Underscore names match the answer's keys through the accessor names, so renaming getAd_place
     * or setAd_place changes which key fills this field.
     */
    private String ad_place;
    /**
     * Province, city and area name together give where the ad shows; each may be null when its key
     * is missing.
     */
    private String area_province;
    private String area_city;
    private String area_name;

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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAd_place() {
        return ad_place;
    }

    public void setAd_place(String ad_place) {
        this.ad_place = ad_place;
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
}
