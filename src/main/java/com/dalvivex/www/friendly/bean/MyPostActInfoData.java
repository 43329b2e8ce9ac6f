package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to MyPostActInfoDataInfo under one class name.
 */
public class MyPostActInfoData extends PageInfoData<MyPostActInfoDataInfo> {
}
