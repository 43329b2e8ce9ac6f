/*
 * Pairs a list of DynamicComment items with an int lastone. The list starts null, while lastone
 * defaults to 0 when never set, and toString prints both values.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

public class DynamicCommendIndoData {
   private List<DynamicComment> list;
   /**
    * A primitive int, so an unset value reads as 0 rather than null and cannot be told apart from
    * a real 0.
    */
   private int lastone;

    @Override
    public String toString() {
        return "DynamicCommendIndoData{" +
                "list=" + list +
                ", lastone=" + lastone +
                '}';
    }

    public List<DynamicComment> getList() {
        return list;
    }

    public void setList(List<DynamicComment> list) {
        this.list = list;
    }

    public int getLastone() {
        return lastone;
    }

    public void setLastone(int lastone) {
        this.lastone = lastone;
    }
}
