/*
 * Specializes AllInfoBean with DynamicInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class DynamicInfo extends AllInfoBean<DynamicInfoData>{
}
