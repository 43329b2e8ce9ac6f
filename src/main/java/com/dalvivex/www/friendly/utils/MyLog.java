/*
 * Static info, debug and error log calls whose empty bodies discard the tag and message.
 */
package com.dalvivex.www.friendly.utils;

public class MyLog {

    public static void i(String tag, String msg){
    }

    public static void d(String tag, String msg){
    }

    public static void e(String tag, String msg){
    }
}
