/*
 * Binds AllInfoListBean to ResultFriendInfoData; every override just calls the super method, so
 * data, error message and code behave exactly as in the parent.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

public class ResultFriendInfo extends AllInfoListBean<ResultFriendInfoData>{
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Passes the list straight to the parent; no copy or check is made here.
     */
    @Override
    public void setData(List<ResultFriendInfoData> data) {
        super.setData(data);
    }

    @Override
    public List<ResultFriendInfoData> getData() {
        return super.getData();
    }

    @Override
    public void setErrorMessage(String errorMsg) {
        super.setErrorMessage(errorMsg);
    }

    @Override
    public String getErrorMessage() {
        return super.getErrorMessage();
    }

    @Override
    public void setCode(int code) {
        super.setCode(code);
    }

    @Override
    public int getCode() {
        return super.getCode();
    }
}
