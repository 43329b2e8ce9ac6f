package com.dalvivex.www.friendly.bean;

/**
 * A club in search results and recommendations: the club record.
 */
public class ResultClubInfoData extends CommunityInfoData {
}
