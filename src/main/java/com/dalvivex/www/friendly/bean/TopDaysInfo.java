package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to TopDaysInfoData under one class name.
 */
public class TopDaysInfo extends AllInfoListBean<TopDaysInfoData> {
}
