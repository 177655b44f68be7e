/*
 * Receives keyboard shown and hidden events, each carrying a height, from KeyboardHeightWatcher on
 * behalf of one DiscoverDetailActivity. Both handlers are native, and fixHelper.fixfunc runs at
 * class initialization.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.util.KeyboardHeightWatcher;

class DiscoverDetailActivity$1 implements KeyboardHeightWatcher.KeyboardListener {
    static {
        fixHelper.fixfunc(new int[]{8055, 8056});
    }

    @Override
    public native void onKeyboardShown(int height);

    @Override
    public native void onKeyboardHidden(int height);

    DiscoverDetailActivity$1(DiscoverDetailActivity activity) {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
