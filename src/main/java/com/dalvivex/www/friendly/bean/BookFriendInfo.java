/*
 * Holds one phone-book friend as fastjson fills it by property name; all fields are strings except
 * company, a list of UserInfoCompany entries.
 */
package com.dalvivex.www.friendly.bean;

import java.util.List;

/**
 * A friend of the phone book. initialLetter is the letter the list is sorted and grouped by.
 */
public class BookFriendInfo {
    private String id;
    private String name;
    private String english_name;
    private String face;
    /**
     * companyName and jobName are single strings beside the company list; nothing here keeps the
     * two in step.
     */
    private String companyName;
    private String jobName;
    private String initialLetter;
    /**
     * Null when the answer has no company key, so callers must check before iterating; the list is
     * stored and returned as given.
     */
    private List<UserInfoCompany> company;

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

    public String getEnglish_name() {
        return english_name;
    }

    public void setEnglish_name(String english_name) {
        this.english_name = english_name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public List<UserInfoCompany> getCompany() {
        return company;
    }

    public void setCompany(List<UserInfoCompany> company) {
        this.company = company;
    }
}
