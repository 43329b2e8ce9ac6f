package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to String under one class name.
 */
public class ScheduleMonthInfo extends AllInfoListBean<String> {
}
