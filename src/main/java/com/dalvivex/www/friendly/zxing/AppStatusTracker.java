/*
 * Tracks whether the app is in the foreground by counting started activities through the activity
 * lifecycle callbacks. Starts raise the count and stops lower it; when it drops to zero the app is
 * marked as backgrounded, the time is stored and the flag is saved through
 * ApplicationUtils.spEditor. Any resume clears both again.
 */
package com.dalvivex.www.friendly.zxing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dalvivex.www.friendly.utils.ApplicationUtils;
import com.dalvivex.www.friendly.utils.MyLog;

public class AppStatusTracker implements Application.ActivityLifecycleCallbacks{
    /**
     * Epoch milliseconds when the last activity stopped; 0 while in the foreground.
     */
    public long screenOnTime = 0;
    /**
     * Activities between onStart and onStop; e.g. A stops after B starts: 1.
     */
    public int count = 0;
    public boolean screenOn = true;
    public boolean isBackGround = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MyLog.i("AppStatus","onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        MyLog.i("AppStatus", "onActivityStarted");
        MyLog.i("AppStatus", activity.getClass().getName());
        count++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MyLog.i("AppStatus", "onActivityResumed");
        isBackGround = false;
        screenOnTime = 0;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MyLog.i("AppStatus", "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        MyLog.i("AppStatus", "onActivityStopped");
        count--;
        // No started activity left: the app has gone to the background
        if (count == 0) {
            isBackGround = true;
            // commit() writes synchronously, so the flag is on disk before returning.
            ApplicationUtils.spEditor.putBoolean("isBackGroundRun", true).commit();
            screenOnTime = System.currentTimeMillis();
        } else {
            // Another activity is still started, so the saved flag is cleared.
            ApplicationUtils.spEditor.putBoolean("isBackGroundRun", false).commit();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        MyLog.i("AppStatus", "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MyLog.i("AppStatus", "onActivityDestroyed");
    }
}
