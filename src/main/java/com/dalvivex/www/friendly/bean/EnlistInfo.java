/*
 * Specializes AllInfoBean with EnlistInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class EnlistInfo extends AllInfoBean<EnlistInfoData>{
}
