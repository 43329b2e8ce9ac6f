package com.dalvivex.www.friendly.bean;

/**
 * An activity in search results: the activity record.
 */
public class ResultActInfoData extends MyPostActInfoDataInfo {
}
