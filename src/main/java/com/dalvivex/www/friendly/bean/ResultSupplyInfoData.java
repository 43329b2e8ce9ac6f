package com.dalvivex.www.friendly.bean;

/**
 * A supply in search results and recommendations: the supply record.
 */
public class ResultSupplyInfoData extends SupplyData {
}
