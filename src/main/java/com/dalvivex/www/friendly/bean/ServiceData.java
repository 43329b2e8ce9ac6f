/*
 * Holds one customer service message as three strings, stored and returned as given.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A customer service message: pid "0" is the user's own message.
 */
public class ServiceData {
    /**
     * A string, so a caller looking for the user's own message has to compare it with the text
     * "0", not with a number.
     */
    private String pid;
    private String addtime;
    private String content;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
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
