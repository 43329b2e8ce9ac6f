/*
 * Specializes AllInfoBean with ClubMemberInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class ClubMemberInfo extends AllInfoBean<ClubMemberInfoData> {

}
