package com.dalvivex.www.friendly.bean;

/**
 * A page of recommended clubs: the same shape as the page of searched clubs.
 */
public class RecClubInfo extends SearchClubResultInfoData {
}
