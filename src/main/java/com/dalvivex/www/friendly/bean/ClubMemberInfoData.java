package com.dalvivex.www.friendly.bean;

/**
 * Fixes PageInfoData's type argument to ClubMemberData under one class name.
 */
public class ClubMemberInfoData extends PageInfoData<ClubMemberData> {
}
