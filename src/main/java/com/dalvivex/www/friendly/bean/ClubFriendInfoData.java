package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ClubMemberData under one class name.
 */
public class ClubFriendInfoData extends AllInfoListBean<ClubMemberData> {
}
