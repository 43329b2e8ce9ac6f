package com.dalvivex.www.friendly.bean;

/**
 * A club the user belongs to: the club record plus whether joining is audited, whether the user manages it, and the user's title.
 */
public class ClubJoinInfoData extends CommunityInfoData {
    private int isAudit;
    private String isManager;
    private String titleName;

    public int getIsAudit() {
        return isAudit;
    }

    public void setIsAudit(int isAudit) {
        this.isAudit = isAudit;
    }

    public String getIsManager() {
        return isManager;
    }

    public void setIsManager(String isManager) {
        this.isManager = isManager;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
