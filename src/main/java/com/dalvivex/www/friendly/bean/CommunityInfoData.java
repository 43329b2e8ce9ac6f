/*
 * Plain holder for one club record, read and written through getters and setters with no
 * validation. Every field except is_member is a String.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A club: approve is "1" when verified, is_member 0 when the user is not a member.
 */
public class CommunityInfoData {
    private String id;
    private String name;
    private String logo;
    private String pic;
    private String info;
    private String area;
    /**
     * approve is text, so a check must compare strings, as in "1".equals(approve). A missing value
     * stays null rather than taking a default.
     */
    private String approve;
    /**
     * is_member is a primitive int, so a new instance holds 0, the same value as not a member,
     * until it is set.
     */
    private int is_member;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public int getIs_member() {
        return is_member;
    }

    public void setIs_member(int is_member) {
        this.is_member = is_member;
    }
}
