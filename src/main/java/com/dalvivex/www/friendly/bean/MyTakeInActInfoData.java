package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to MyTakeInActData under one class name.
 */
public class MyTakeInActInfoData extends PageInfoData<MyTakeInActData> {
}
