package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to ServiceData under one class name.
 */
public class ServiceInfoData extends PageInfoData<ServiceData> {
}
