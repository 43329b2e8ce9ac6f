/*
 * Fixes AllInfoBean's type parameter to MemorabiliaDesInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class MemorabiliaDesInfo extends AllInfoBean<MemorabiliaDesInfoData> {
}
