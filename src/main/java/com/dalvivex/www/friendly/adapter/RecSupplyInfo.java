package com.dalvivex.www.friendly.adapter;

import com.dalvivex.www.friendly.bean.PageInfoData;
import com.dalvivex.www.friendly.bean.ResultSupplyInfoData;

/**
 * Fixes PageInfoData's type argument to ResultSupplyInfoData under one class name.
 */
public class RecSupplyInfo extends PageInfoData<ResultSupplyInfoData> {
}
