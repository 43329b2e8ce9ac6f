package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to AdsPostPlaceInfoData under one class name.
 */
public class AdsPostPlaceInfo extends AllInfoListBean<AdsPostPlaceInfoData> {
}
