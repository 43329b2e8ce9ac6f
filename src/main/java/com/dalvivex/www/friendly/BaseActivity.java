package com.dalvivex.www.friendly;

import android.support.v7.app.AppCompatActivity;

/**
 * The common base of the app's screens: an AppCompat activity, for the support fragment manager and
 * the AppCompat dialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
