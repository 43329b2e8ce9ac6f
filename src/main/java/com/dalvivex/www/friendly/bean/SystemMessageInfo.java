/*
 * Holds one system message as five strings, each stored and returned unchanged.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A system message: cid is its kind (null for a custom one), detailId what it is about.
 */
public class SystemMessageInfo {
    private String id;
    /**
     * A caller must test for null before comparing this with a known kind.
     */
    private String cid;
    private String detailId;
    /**
     * Kept as a raw string; any date format is applied by the caller.
     */
    private String addtime;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
