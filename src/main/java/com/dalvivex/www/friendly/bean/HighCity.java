package com.dalvivex.www.friendly.bean;

/**
 * A city chosen for pinning a post: the area entry plus its name.
 */
public class HighCity extends TopCity {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
