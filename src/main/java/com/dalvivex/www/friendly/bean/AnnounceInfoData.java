package com.dalvivex.www.friendly.bean;

/**
 * A club notice: the text post plus the time it was added (seconds).
 */
public class AnnounceInfoData extends MemorabiliaInfoData {
    private String addtime;

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
