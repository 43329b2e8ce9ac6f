package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ResultActInfoData under one class name.
 */
public class ResultActInfo extends AllInfoListBean<ResultActInfoData> {
}
