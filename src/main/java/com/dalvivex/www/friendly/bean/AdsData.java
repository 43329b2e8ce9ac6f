package com.dalvivex.www.friendly.bean;

/**
 * An ad in the list of one's own ads: the ad record plus its review status and whether it is paid ("0" unpaid).
 */
public class AdsData extends AdsDetailsInfoData {
    private String status;
    private String payStatus;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }
}
