/*
 * Callback contract that reports an ObservableScrollView with its new and previous x and y
 * offsets.
 */
package com.dalvivex.www.friendly.api;

import com.dalvivex.www.friendly.customView.ObservableScrollView;

public interface MyScrollViewListener {
   void onScrollChanged(ObservableScrollView scrollView,int x,int y,int oldX,int oldY);
}
