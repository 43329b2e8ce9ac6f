/*
 * Holds one club class as an id and a name, both strings filled by fastjson through the accessors.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A club class of the class dialog.
 */
public class ClubClassInfoData {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
