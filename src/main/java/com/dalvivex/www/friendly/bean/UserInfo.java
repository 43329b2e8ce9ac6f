/*
 * Extends the raw AllInfoBean but keeps its own UserInfoData field; getData returns that field, so
 * data must be set through this class's setData.
 */
package com.dalvivex.www.friendly.bean;

public class UserInfo extends AllInfoBean {
    //用户信息
    private UserInfoData data;

    @Override
    public String toString() {
        return "UserInfo{" +
                "data=" + data +
                '}';
    }

    @Override
    public UserInfoData getData() {
        return data;
    }

    public void setData(UserInfoData data) {
        this.data = data;
    }
}
