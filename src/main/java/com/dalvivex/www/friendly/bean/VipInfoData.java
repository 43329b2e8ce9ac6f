/*
 * Holds a member's VIP status: expiry time, remaining message and secretary counts, and the price
 * of each, all as strings. Getters and setters only store and return them, and toString prints all
 * five.
 */
package com.dalvivex.www.friendly.bean;

public class VipInfoData {
    //到期时间
    private String expiration;
 //剩余咨询信息条数
    private String messages_num;
    //咨询信息留言收费标准
    private String messages_price;
    //剩余生活秘书条数
    private String secretary_num;
    //生活秘书收费标准
    private String secretary_price;

    @Override
    public String toString() {
        return "VipInfoData{" +
                "expiration='" + expiration + '\'' +
                ", messages_num='" + messages_num + '\'' +
                ", messages_price='" + messages_price + '\'' +
                ", secretary_num='" + secretary_num + '\'' +
                ", secretary_price='" + secretary_price + '\'' +
                '}';
    }

    /**
     * Expiry is returned in whatever text form was set; no date parsing happens here.
     */
    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    /**
     * The remaining count is text; callers must parse it before comparing or doing arithmetic.
     */
    public String getMessages_num() {
        return messages_num;
    }

    public void setMessages_num(String messages_num) {
        this.messages_num = messages_num;
    }

    /**
     * The price stays a string, so no rounding or currency handling happens here.
     */
    public String getMessages_price() {
        return messages_price;
    }

    public void setMessages_price(String messages_price) {
        this.messages_price = messages_price;
    }

    public String getSecretary_num() {
        return secretary_num;
    }

    public void setSecretary_num(String secretary_num) {
        this.secretary_num = secretary_num;
    }

    public String getSecretary_price() {
        return secretary_price;
    }

    public void setSecretary_price(String secretary_price) {
        this.secretary_price = secretary_price;
    }
}
