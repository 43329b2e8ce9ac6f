package com.dalvivex.www.friendly.customView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager that measures all its rows, so a wrap_content RecyclerView is as
 * tall as its content (RecyclerView's auto-measure does the measuring).
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
