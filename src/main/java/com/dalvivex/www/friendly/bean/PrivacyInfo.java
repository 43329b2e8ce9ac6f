package com.dalvivex.www.friendly.bean;

/**
 * A privacy choice of the popup and whether it is the chosen one.
 */
public class PrivacyInfo {
    private String name;
    private boolean checked;

    public PrivacyInfo() {
    }

    public PrivacyInfo(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
