package com.dalvivex.www.friendly.bean;

import java.util.List;

/**
 * A top level industry with the industries below it.
 */
public class IndustryParentList extends IndustryInfoData {
    private List<IndustryInfoData> childList;

    public List<IndustryInfoData> getChildList() {
        return childList;
    }

    public void setChildList(List<IndustryInfoData> childList) {
        this.childList = childList;
    }
}
