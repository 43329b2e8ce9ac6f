package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to ApplyPeopleInfo under one class name.
 */
public class ApplyClubData extends PageInfoData<ApplyPeopleInfo> {
}
