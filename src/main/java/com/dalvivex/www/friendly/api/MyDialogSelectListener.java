/*
 * Callback contract that delivers one int choice through myDialogSelect to its implementer.
 */
package com.dalvivex.www.friendly.api;

public interface MyDialogSelectListener {
   void myDialogSelect(int i);
}
