package com.dalvivex.www.friendly.bean;

/**
 * An activity in the full search results: the activity record plus whether the user signed up (not 0).
 */
public class SearchResultActInfoData extends MyPostActInfoDataInfo {
    private int sign_up;

    public int getSign_up() {
        return sign_up;
    }

    public void setSign_up(int sign_up) {
        this.sign_up = sign_up;
    }
}
