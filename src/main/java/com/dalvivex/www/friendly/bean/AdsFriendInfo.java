package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to AdsFriendInfoData under one class name.
 */
public class AdsFriendInfo extends AllInfoListBean<AdsFriendInfoData> {
}
