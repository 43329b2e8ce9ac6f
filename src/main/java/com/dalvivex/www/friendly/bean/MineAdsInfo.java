package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to AdsData under one class name.
 */
public class MineAdsInfo extends AllInfoListBean<AdsData> {
}
