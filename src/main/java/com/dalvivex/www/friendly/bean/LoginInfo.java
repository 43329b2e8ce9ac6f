/*
 * Specializes AllInfoBean with LoginInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class LoginInfo extends AllInfoBean<LoginInfoData>{
}
