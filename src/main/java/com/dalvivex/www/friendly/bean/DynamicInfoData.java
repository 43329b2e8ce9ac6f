/*
 * Pairs a list of DynamicInfoDataList items with an int lastone. The list starts null, while
 * lastone defaults to 0, and toString prints both values.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

public class DynamicInfoData{
   private List<DynamicInfoDataList> list;
   /**
    * A primitive int, so an absent value reads as 0 and cannot be told apart from an explicit 0.
    */
   private int lastone;

    @Override
    public String toString() {
        return "DynamicInfoData{" +
                "list=" + list +
                ", lastone=" + lastone +
                '}';
    }

    public List<DynamicInfoDataList> getList() {
        return list;
    }

    public void setList(List<DynamicInfoDataList> list) {
        this.list = list;
    }

    public int getLastone() {
        return lastone;
    }

    public void setLastone(int lastone) {
        this.lastone = lastone;
    }
}
