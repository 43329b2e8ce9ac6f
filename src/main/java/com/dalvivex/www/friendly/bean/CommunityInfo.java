/*
 * Specializes AllInfoBean with CommunityInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class CommunityInfo extends AllInfoBean<CommunityInfoData>{
}
