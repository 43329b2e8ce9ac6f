package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to PageInfoData<ResultSupplyInfoData> under one class name.
 */
public class ResultSupplyInfo extends AllInfoBean<PageInfoData<ResultSupplyInfoData>> {
}
