/*
 * Holds one invitation as four strings (id, communityId, name and logo) with getters and setters
 * and no logic. All four are null on a new instance.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A club invitation or application: id is the invitation, communityId the club.
 */
public class InviteClubInfo {
    private String id;
    private String communityId;
    private String name;
    /**
     * logo is kept as a plain string; the class does no check of its form.
     */
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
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
}
