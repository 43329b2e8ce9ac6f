/*
 * Specializes AllInfoBean with AdsInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class AdsInfo extends AllInfoBean<AdsInfoData>{
}
