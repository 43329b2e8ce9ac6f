/*
 * Fixes AllInfoBean's type parameter to MyTakeInActInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class MyTakeInActInfo extends AllInfoBean<MyTakeInActInfoData> {
}
