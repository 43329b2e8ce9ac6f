/*
 * Specializes AllInfoBean with DynamicCommendIndoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class DynamicCommendInfo extends AllInfoBean<DynamicCommendIndoData>{
}
