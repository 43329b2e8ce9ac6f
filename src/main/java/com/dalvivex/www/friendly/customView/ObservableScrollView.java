/*
 * Passes every change of scroll position on to one optional listener, after ScrollView has handled
 * it.
 */
package com.dalvivex.www.friendly.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dalvivex.www.friendly.api.MyScrollViewListener;

/**
 * A ScrollView that reports each scroll step to its MyScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

    private MyScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null stops the reports.
     */
    public void setScrollViewListener(MyScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The super call comes first so ScrollView finishes its own handling before the listener
        // sees the new position.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
