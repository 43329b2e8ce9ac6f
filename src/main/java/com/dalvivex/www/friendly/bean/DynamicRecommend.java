/*
 * Holds the target of a recommendation as id, picture, name and approve strings plus a nested
 * UserInfoCompany, with getters and setters only.
 */
package com.dalvivex.www.friendly.bean;

/**
 * The person or club a dynamic recommends.
 */
public class DynamicRecommend {
    private String id;
    private String pic;
    private String name;
    private String approve;
    /**
     * company is a nested object that is null until set, so reading its fields needs a null check
     * on getCompany() first.
     */
    private UserInfoCompany company;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApprove() {
        return approve;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public UserInfoCompany getCompany() {
        return company;
    }

    public void setCompany(UserInfoCompany company) {
        this.company = company;
    }
}
