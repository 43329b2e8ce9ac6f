package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ClubJoinInfoData under one class name.
 */
public class ClubJoinInfo extends AllInfoListBean<ClubJoinInfoData> {
}
