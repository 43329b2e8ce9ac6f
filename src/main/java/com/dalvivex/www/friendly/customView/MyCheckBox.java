package com.dalvivex.www.friendly.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The check box of the forward and permission rows.
 */
public class MyCheckBox extends CheckBox {

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
