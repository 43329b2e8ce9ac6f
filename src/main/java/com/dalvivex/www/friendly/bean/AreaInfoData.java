/*
 * Holds one area row as fastjson fills it; type gives the level as a string and isFolder tells
 * whether a lower level exists.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A province ("1"), city ("2") or county ("3"). isFolder is 1 when it has areas below it.
 */
public class AreaInfoData {
    private String id;
    private String name;
    private String type;
    /**
     * An int, unlike the other fields, so a missing key leaves 0, the same as having no areas
     * below.
     */
    private int isFolder;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }
}
