package com.dalvivex.www.friendly.bean;

import java.util.List;

/**
 * Envelope whose data key holds an array of T. Subclasses fix T under one class name so fastjson
 * can parse the answer with that class.
 */
public class AllInfoListBean<T> extends AllBeanInfo {
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
