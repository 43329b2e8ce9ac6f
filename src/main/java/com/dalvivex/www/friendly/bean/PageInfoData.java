package com.dalvivex.www.friendly.bean;

import java.util.List;

/**
 * One page of a paged list: page is the number of pages the server has, count the number of
 * items as text, data the items of this page. The named page classes fix T under their own names.
 */
public class PageInfoData<T> {
    private int page;
    private String count;
    private List<T> data;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
