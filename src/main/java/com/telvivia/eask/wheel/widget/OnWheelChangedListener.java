/*
 * WheelView calls this synchronously with the old and new item indexes; a clamp made by
 * setViewAdapter is not reported.
 */
package com.telvivia.eask.wheel.widget;

/**
 * Told each time the selected item of a WheelView changes, while scrolling or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
