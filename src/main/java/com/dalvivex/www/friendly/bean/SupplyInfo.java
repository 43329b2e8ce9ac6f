/*
 * Fixes AllInfoBean's type parameter to SupplyInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class SupplyInfo extends AllInfoBean<SupplyInfoData> {
}
