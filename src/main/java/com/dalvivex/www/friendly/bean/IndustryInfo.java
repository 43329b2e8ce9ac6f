package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to IndustryInfoData under one class name.
 */
public class IndustryInfo extends AllInfoListBean<IndustryInfoData> {
}
