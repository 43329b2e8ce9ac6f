package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to SupplyData under one class name.
 */
public class SupplyInfoData extends PageInfoData<SupplyData> {
}
