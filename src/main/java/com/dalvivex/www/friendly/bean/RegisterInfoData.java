package com.dalvivex.www.friendly.bean;

/**
 * Answer of the registration, the same as the login's: uid and the cookie (all).
 */
public class RegisterInfoData extends LoginInfoData {
}
