package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to PageInfoData<AdsFriendInfoData> under one class name.
 */
public class AdsFindMoreInfo extends AllInfoBean<PageInfoData<AdsFriendInfoData>> {
}
