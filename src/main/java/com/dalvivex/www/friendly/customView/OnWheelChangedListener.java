package com.dalvivex.www.friendly.customView;

/**
 * Told each time the wheel's current item changes, while it is dragged, flung or set.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
