package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ClubTitleInfoData under one class name.
 */
public class ClubTitleInfo extends AllInfoListBean<ClubTitleInfoData> {
}
