package com.dalvivex.www.friendly.bean;

/**
 * A place an ad can be posted: type is its code, ad_place its name, amount its price.
 */
public class AdsPostPlaceInfoData {
    private String type;
    private String ad_place;
    private String amount;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAd_place() {
        return ad_place;
    }

    public void setAd_place(String ad_place) {
        this.ad_place = ad_place;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
