package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to ActivityInfoData under one class name.
 */
public class ActivityData extends PageInfoData<ActivityInfoData> {
}
