package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoListBean's type argument to InviteClubInfo under one class name.
 */
public class ApplyClubInfo extends AllInfoListBean<InviteClubInfo> {
}
