/*
 * Holds one phone contact with getters and setters. photo is a boxed Long, so it is null on a new
 * instance, and unboxing it to a long then throws.
 */
package com.dalvivex.www.friendly.bean;

/**
 * A phone contact: name, number and photo id.
 */
public class ContactInfo {
    private String name;
    private String phone;
    private Long photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getPhoto() {
        return photo;
    }

    public void setPhoto(Long photo) {
        this.photo = photo;
    }
}
