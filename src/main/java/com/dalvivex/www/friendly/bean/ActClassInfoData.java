package com.dalvivex.www.friendly.bean;

/**
 * An activity (or supply) class shown in the class dialogs: its id is sent, its title shown.
 */
public class ActClassInfoData {
    private String id;
    private String title;

    public ActClassInfoData() {
    }

    public ActClassInfoData(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
