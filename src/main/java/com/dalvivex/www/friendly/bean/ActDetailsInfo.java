/*
 * Specializes AllInfoBean with ActDetailsInfoData as its type argument and adds nothing else.
 */
package com.dalvivex.www.friendly.bean;

public class ActDetailsInfo extends AllInfoBean<ActDetailsInfoData>{
}
