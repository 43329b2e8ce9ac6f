package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ActClassInfoData under one class name.
 */
public class ActClassInfo extends AllInfoListBean<ActClassInfoData> {
}
