/*
 * Holds one entry of the industry tree. parent_id links a child to its parent's id, and
 * IndustryParentList extends this class to carry the children. checked is a primitive boolean that
 * is false on a new instance until setChecked(true) is called.
 */
package com.dalvivex.www.friendly.bean;

/**
 * An industry or job; parent_id "0" marks a top level. checked marks the picked ones.
 */
public class IndustryInfoData {
    private String id;
    private String name;
    private String pic;
    private String type;
    /**
     * parent_id is a String, so comparisons must use equals, not ==. A value such as " 0" does not
     * match "0".
     */
    private String parent_id;
    private boolean checked;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
