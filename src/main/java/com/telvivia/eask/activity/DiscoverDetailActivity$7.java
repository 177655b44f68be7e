/*
 * Runnable holding one DiscoverDetailActivity for its native run; fixHelper.fixfunc runs at class
 * initialization.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverDetailActivity$7 implements Runnable {
    static {
        fixHelper.fixfunc(new int[]{8298, 1});
    }

    @Override
    public native void run();

    DiscoverDetailActivity$7(DiscoverDetailActivity activity) {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
