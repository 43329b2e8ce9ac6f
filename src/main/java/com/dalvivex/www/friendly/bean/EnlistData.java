package com.dalvivex.www.friendly.bean;

/**
 * A person who signed up for an activity: the same record as a club applicant.
 */
public class EnlistData extends ApplyPeopleInfo {
}
