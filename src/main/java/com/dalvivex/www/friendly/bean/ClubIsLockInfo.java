/*
 * Holds a display name, an optional id and a boolean lock flag. It is not Parcelable, so it has to
 * be converted before it can go into a Bundle.
 */
package com.dalvivex.www.friendly.bean;

public class ClubIsLockInfo {
    private String nameId;
    private String name;
    private boolean lockIs;


    /**
     * Prints name before nameId, and a nameId that was never set shows as null.
     */
    @Override
    public String toString() {
        return "ClubIsLockInfo{" +
                "name='" + name + '\'' +
                ", nameId='" + nameId + '\'' +
                ", lockIs=" + lockIs +
                '}';
    }

    public ClubIsLockInfo(String nameId, String name, boolean lockIs) {
        this.nameId = nameId;
        this.name = name;
        this.lockIs = lockIs;
    }

    /**
     * The two-argument form leaves nameId null, so getNameId returns null until setNameId is
     * called.
     */
    public ClubIsLockInfo(String name, boolean lockIs) {
        this.name = name;
        this.lockIs = lockIs;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the flag exactly as it was last set by a constructor or by setLockIs.
     */
    public boolean isLockIs() {
        return lockIs;
    }

    public void setLockIs(boolean lockIs) {
        this.lockIs = lockIs;
    }
}
