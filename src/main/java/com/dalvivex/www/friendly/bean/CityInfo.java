/*
 * Extends AllBeanInfo with a list of CityInfoData. Its toString prints only that list, without any
 * state inherited from the parent.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

public class CityInfo extends AllBeanInfo {
   private List<CityInfoData> data;

    @Override
    public String toString() {
        return "CityInfo{" +
                "data=" + data +
                '}';
    }

    public List<CityInfoData> getData() {
        return data;
    }

    public void setData(List<CityInfoData> data) {
        this.data = data;
    }
}
