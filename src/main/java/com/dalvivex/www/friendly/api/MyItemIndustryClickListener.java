/*
 * Callback contract that delivers a whole ArrayList of IndustryInfoData objects in a single call.
 */
package com.dalvivex.www.friendly.api;

import com.dalvivex.www.friendly.bean.IndustryInfoData;

import java.util.ArrayList;

public interface MyItemIndustryClickListener {
    void myItemClick(ArrayList<IndustryInfoData> dataList);
}
