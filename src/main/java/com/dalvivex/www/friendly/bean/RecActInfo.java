package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to RecActInfoData under one class name.
 */
public class RecActInfo extends PageInfoData<RecActInfoData> {
}
