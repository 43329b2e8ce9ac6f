/*
 * Holds one comment as four strings with getters and setters.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A comment on a dynamic: who wrote it and what.
 */
public class DynamicComment {
    private String id;
    private String uid;
    private String uname;
    private String content;

    public DynamicComment() {
    }

    /**
     * Builds a comment from its author and text. id is left null, so the record has no id until
     * setId is called.
     */
    public DynamicComment(String uid, String uname, String content) {
        this.uid = uid;
        this.uname = uname;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
