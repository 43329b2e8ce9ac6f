package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ResultClubInfoData under one class name.
 */
public class ResultClubInfo extends AllInfoListBean<ResultClubInfoData> {
}
