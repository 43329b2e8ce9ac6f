/*
 * Changes the page-scroll speed of a ViewPager by using reflection to replace the pager's private
 * mScroller field with a FixedSpeedScroller. The replacement uses an accelerating interpolator and
 * the given duration.
 */
package com.dalvivex.www.friendly.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateInterpolator;

import com.dalvivex.www.friendly.customView.FixedSpeedScroller;

import java.lang.reflect.Field;

public class CommonVPUtils {
    /**
     * Holds the scroller from the latest call, and each call replaces it.
     */
    private static FixedSpeedScroller mScroller = null;
    public static void controlViewPagerSpeed(Context context, ViewPager viewPager, int parsentTime) {

        try {
            // 通过反射替换ViewPager的滚动器
            Field mField;

            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(context, new AccelerateInterpolator());
            mScroller.setmDuration(parsentTime);
            mField.set(viewPager, mScroller);
        } catch (Exception e) {
            // If the field is missing or cannot be set, the exception is only printed and the
            // pager keeps its own scroller.
            e.printStackTrace();
        }
    }
}
