package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to ScheduleInfoData under one class name.
 */
public class ScheduleInfo extends AllInfoBean<ScheduleInfoData> {
}
