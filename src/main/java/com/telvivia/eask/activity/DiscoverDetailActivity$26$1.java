/*
 * Runnable that keeps a reference back to its JsonCallback, reaching the activity and the
 * refreshing flag through it.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverDetailActivity$26$1 implements Runnable {
    static {
        fixHelper.fixfunc(new int[]{3652, 1});
    }

    @Override
    public native void run();

    DiscoverDetailActivity$26$1(DiscoverDetailActivity$26 callback) {
        this.callback = callback;
    }

    final DiscoverDetailActivity$26 callback;
}
