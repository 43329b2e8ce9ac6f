/*
 * Describes one VIP package: price, type id, message count, service length, secretary count and an
 * amount, all kept as strings with plain getters and setters. Nothing is parsed or checked, so
 * numeric fields such as price and month stay text and may be null until set.
 */
package com.dalvivex.www.friendly.bean;

public class VipClassInfoData {
    //价格
    private String price;
    //VIP类型
    private String id;
    //一对一信息留言条数
    private String messages_num;
    //VIP服务时长
    private String month;
    //生活秘书条数
    private String secretary_num;
    //数量
    private String amount;

    /**
     * Prints id first and price last, though price is the first declared field.
     */
    @Override
    public String toString() {
        return "VipClassInfoData{" +
                "id='" + id + '\'' +
                ", messages_num='" + messages_num + '\'' +
                ", month='" + month + '\'' +
                ", secretary_num='" + secretary_num + '\'' +
                ", amount='" + amount + '\'' +
                ", price='" + price + '\'' +
                '}';
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessages_num() {
        return messages_num;
    }

    public void setMessages_num(String messages_num) {
        this.messages_num = messages_num;
    }

    /**
     * Returns the service length text exactly as set; no unit conversion is done here.
     */
    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }



    public String getSecretary_num() {
        return secretary_num;
    }

    public void setSecretary_num(String secretary_num) {
        this.secretary_num = secretary_num;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
