/*
 * Callback contract that passes an Android View and an int position to its implementer.
 */
package com.dalvivex.www.friendly.api;

import android.view.View;

public interface MyItemClickListener {
    void myItemClick(View view,int position);
}
