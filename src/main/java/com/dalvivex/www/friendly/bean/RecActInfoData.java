package com.dalvivex.www.friendly.bean;

/**
 * A recommended activity: the activity record.
 */
public class RecActInfoData extends MyPostActInfoDataInfo {
}
