/*
 * Serves an array to WheelView: the count is the array length, 0 for a null array, and each item's
 * text comes from toString.
 */
package com.telvivia.eask.wheel.widget.adapter;

import android.content.Context;

/**
 * The items of a WheelView: an array shown through each item's toString().
 */
public class WheelArrayAdapter<T> {

    private T[] items;

    public WheelArrayAdapter(Context context, T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            T item = items[index];
            // A null entry shows as an empty string, while an index outside the array gives null,
            // which WheelView skips when drawing.
            return item == null ? "" : item.toString();
        }
        return null;
    }
}
