/*
 * Fixes AllInfoBean's type parameter to MyStoryInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class MyStoryInfo extends AllInfoBean<MyStoryInfoData> {
}
