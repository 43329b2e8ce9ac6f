package com.dalvivex.www.friendly.bean;

/**
 * Answer of an upload: file is the stored name, path its address.
 */
public class AvatarInfoData {
    private String file;
    private String path;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
