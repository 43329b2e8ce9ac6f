/*
 * Holds a cover picture value and a recommendation reason as two strings, changed only through
 * plain getters and setters.
 */
package com.dalvivex.www.friendly.bean;

public class RecommendInfoData {
    //封面
    private String product_pict;
    //推荐理由
    private String recommended_reason;

    /**
     * Prints both fields, showing null for any field never set.
     */
    @Override
    public String toString() {
        return "RecommendInfoData{" +
                "product_pict='" + product_pict + '\'' +
                ", recommended_reason='" + recommended_reason + '\'' +
                '}';
    }

    /**
     * Returns the cover value exactly as stored.
     */
    public String getProduct_pict() {
        return product_pict;
    }

    public void setProduct_pict(String product_pict) {
        this.product_pict = product_pict;
    }

    public String getRecommended_reason() {
        return recommended_reason;
    }

    public void setRecommended_reason(String recommended_reason) {
        this.recommended_reason = recommended_reason;
    }
}
