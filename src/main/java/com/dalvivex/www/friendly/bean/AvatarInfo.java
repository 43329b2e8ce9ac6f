/*
 * Specializes AllInfoBean with AvatarInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class AvatarInfo extends AllInfoBean<AvatarInfoData>{
}
