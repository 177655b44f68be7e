/*
 * Runnable that keeps a reference back to its upload callback and reaches the captured list,
 * dialog and strings through it.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverDetailActivity$13$2 implements Runnable {
    static {
        fixHelper.fixfunc(new int[]{6716, 1});
    }

    @Override
    public native void run();
    DiscoverDetailActivity$13$2(DiscoverDetailActivity$13 callback) {
        this.callback = callback;
    }
    final DiscoverDetailActivity$13 callback;
}
