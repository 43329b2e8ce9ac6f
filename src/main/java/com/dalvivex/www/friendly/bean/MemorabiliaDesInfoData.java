package com.dalvivex.www.friendly.bean;

/**
 * The detail of one memorabilia entry.
 */
public class MemorabiliaDesInfoData extends MemorabiliaInfoData {
}
