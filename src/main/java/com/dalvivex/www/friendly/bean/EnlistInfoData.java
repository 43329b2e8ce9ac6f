package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to EnlistData under one class name.
 */
public class EnlistInfoData extends PageInfoData<EnlistData> {
}
