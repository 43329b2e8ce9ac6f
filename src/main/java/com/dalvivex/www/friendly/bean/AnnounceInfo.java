package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to PageInfoData<AnnounceInfoData> under one class name.
 */
public class AnnounceInfo extends AllInfoBean<PageInfoData<AnnounceInfoData>> {
}
