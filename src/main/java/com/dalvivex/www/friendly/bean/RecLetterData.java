package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to RecLetterInfo under one class name.
 */
public class RecLetterData extends PageInfoData<RecLetterInfo> {
}
