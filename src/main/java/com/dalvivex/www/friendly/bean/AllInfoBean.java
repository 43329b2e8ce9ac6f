package com.dalvivex.www.friendly.bean;

/**
 * Envelope whose data key holds one object (or a single value) of type T. Subclasses fix T under
 * one class name so fastjson can parse the answer with that class.
 */
public class AllInfoBean<T> extends AllBeanInfo {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
