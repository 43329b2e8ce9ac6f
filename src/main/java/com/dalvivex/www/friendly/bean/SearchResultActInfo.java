package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to one page of SearchResultActInfoData under one class name.
 */
public class SearchResultActInfo extends AllInfoBean<PageInfoData<SearchResultActInfoData>> {
}
