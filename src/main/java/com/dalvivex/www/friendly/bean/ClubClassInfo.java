package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to ClubClassInfoData under one class name.
 */
public class ClubClassInfo extends AllInfoListBean<ClubClassInfoData> {
}
