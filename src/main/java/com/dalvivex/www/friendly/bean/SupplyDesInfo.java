/*
 * Fixes AllInfoBean's type parameter to SupplyDesInfoData and adds no members.
 */
package com.dalvivex.www.friendly.bean;

public class SupplyDesInfo extends AllInfoBean<SupplyDesInfoData> {
}
