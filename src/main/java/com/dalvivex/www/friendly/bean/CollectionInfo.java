package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to CollectionInfoData under one class name.
 */
public class CollectionInfo extends AllInfoListBean<CollectionInfoData> {
}
