/*
 * Keyboard listener holding the activity, with native handlers that receive a height when the soft
 * keyboard is shown or hidden.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.util.KeyboardHeightWatcher;

class ETestDetailActivity$19 implements KeyboardHeightWatcher.KeyboardListener {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{4149, 4150});
    }

    ETestDetailActivity$19(ETestDetailActivity activity) {
        val$activity = activity;
    }

    @Override
    public native void onKeyboardShown(int height);

    @Override
    public native void onKeyboardHidden(int height);
}
