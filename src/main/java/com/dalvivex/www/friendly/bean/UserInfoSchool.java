/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.dalvivex.www.friendly.bean;

public class UserInfoSchool {
}
