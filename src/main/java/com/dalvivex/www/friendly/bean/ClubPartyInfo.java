package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to ClubPartyInfoData under one class name.
 */
public class ClubPartyInfo extends AllInfoBean<ClubPartyInfoData> {
}
