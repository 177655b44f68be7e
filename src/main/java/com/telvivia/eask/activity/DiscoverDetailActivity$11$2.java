/*
 * Runnable that keeps a reference back to its JsonCallback, whose activity and ProgressDialog its
 * native run can use.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverDetailActivity$11$2
        implements Runnable {
    static {
        fixHelper.fixfunc(new int[]{609, 1});
    }

    @Override
    public native void run();

    DiscoverDetailActivity$11$2(DiscoverDetailActivity$11 callback) {
        this.callback = callback;
    }

    final DiscoverDetailActivity$11 callback;
}
