package com.dalvivex.www.friendly.bean;

/**
 * The club party page: the same text post with a picture.
 */
public class ClubPartyInfoData extends MemorabiliaInfoData {
}
