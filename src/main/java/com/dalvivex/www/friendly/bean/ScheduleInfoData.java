/*
 * Pairs an int count with a list of schedule entries; count is set on its own, so nothing ties it
 * to the list's size.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

public class ScheduleInfoData {
    private  int count;
    private List<ScheduleDataList> list;

    @Override
    public String toString() {
        return "ScheduleInfoData{" +
                "count=" + count +
                ", list=" + list +
                '}';
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the stored list, or null if it was never set.
     */
    public List<ScheduleDataList> getList() {
        return list;
    }

    public void setList(List<ScheduleDataList> list) {
        this.list = list;
    }
}
