/*
 * Callback contract that notifies the implementer of a newly selected int position.
 */
package com.dalvivex.www.friendly.api;

public interface MyTabChangeListener {
  void onChangeSelect(int pos);
}
