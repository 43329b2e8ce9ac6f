/*
 * Single-method callback contract that hands one int to whoever implements editFinish.
 */
package com.dalvivex.www.friendly.api;

public interface EditFinishListener {
    void editFinish(int i);
}
