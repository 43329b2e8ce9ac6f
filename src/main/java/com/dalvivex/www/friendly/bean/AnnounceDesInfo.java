/*
 * Specializes AllInfoBean with AnnounceInfoData as its type argument and adds nothing.
 */
package com.dalvivex.www.friendly.bean;

public class AnnounceDesInfo extends AllInfoBean<AnnounceInfoData>{
}
