/*
 * Keyboard listener for DiscoverCommentDetailActivity. KeyboardHeightWatcher reports the soft
 * keyboard being shown or hidden, passing a height each time, and both handlers reach the activity
 * through this$0.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.util.KeyboardHeightWatcher;

class DiscoverCommentDetailActivity$2 implements KeyboardHeightWatcher.KeyboardListener {
    final DiscoverCommentDetailActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{491, 492});
    }

    DiscoverCommentDetailActivity$2(DiscoverCommentDetailActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public native void onKeyboardShown(int height);

    @Override
    public native void onKeyboardHidden(int height);
}
