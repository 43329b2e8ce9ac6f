package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to PartyLeaderInfoData under one class name.
 */
public class PartyLeaderInfo extends AllInfoListBean<PartyLeaderInfoData> {
}
