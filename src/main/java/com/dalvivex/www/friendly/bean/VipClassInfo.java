package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to VipClassInfoData under one class name.
 */
public class VipClassInfo extends AllInfoListBean<VipClassInfoData> {
}
