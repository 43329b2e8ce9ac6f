/*
 * Fixes AllInfoBean's type parameter to RecommendInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class RecommendInfo extends AllInfoBean<RecommendInfoData> {
}
