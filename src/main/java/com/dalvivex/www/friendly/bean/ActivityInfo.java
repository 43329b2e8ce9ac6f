package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to ActivityData under one class name.
 */
public class ActivityInfo extends AllInfoBean<ActivityData> {
}
