package com.dalvivex.www.friendly.activity.basic;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Builds a screen in three steps: its content view, then its views, then their events.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        initViews();
        initEvents();
    }

    protected abstract void initContentView();

    protected abstract void initViews();

    protected abstract void initEvents();
}
