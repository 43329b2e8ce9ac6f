package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ResultSupplyInfoData under one class name.
 */
public class RecommendSupplyInfo extends AllInfoListBean<ResultSupplyInfoData> {
}
