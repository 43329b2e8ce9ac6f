package com.dalvivex.www.friendly.customView;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The default item animator without the alpha cross-fade on item changes, so a row updated with
 * notifyItemChanged does not blink.
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
