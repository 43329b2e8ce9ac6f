package com.dalvivex.www.friendly.bean;

/**
 * Fixes AllInfoBean's type argument to String under one class name.
 */
public class TopPriceInfo extends AllInfoBean<String> {
}
