/*
 * Fixes AllInfoBean's type parameter to SearchClubResultInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class SearchClubResultInfo extends AllInfoBean<SearchClubResultInfoData> {
}
