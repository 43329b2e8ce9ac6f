package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to ResultClubInfoData under one class name.
 */
public class SearchClubResultInfoData extends PageInfoData<ResultClubInfoData> {
}
