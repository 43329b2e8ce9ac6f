/*
 * Callback contract that passes a boolean flag and a string tag in one call.
 */
package com.dalvivex.www.friendly.api;

public interface MyItemClickForwardListener {
    void myItemClick(boolean b,String tag);
}
