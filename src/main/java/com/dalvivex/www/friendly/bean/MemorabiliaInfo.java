package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to PageInfoData<MemorabiliaInfoData> under one class name.
 */
public class MemorabiliaInfo extends AllInfoBean<PageInfoData<MemorabiliaInfoData>> {
}
