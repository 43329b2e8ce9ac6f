package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to AreaInfoData under one class name.
 */
public class AreaInfo extends AllInfoListBean<AreaInfoData> {
}
