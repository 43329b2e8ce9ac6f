/*
 * Fixes AllInfoBean's type parameter to MyPostActInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class MyPostActInfo extends AllInfoBean<MyPostActInfoData> {
}
