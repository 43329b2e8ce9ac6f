/*
 * Specializes AllInfoBean with AdsDetailsInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class AdsDetailsInfo extends AllInfoBean<AdsDetailsInfoData>{
}
