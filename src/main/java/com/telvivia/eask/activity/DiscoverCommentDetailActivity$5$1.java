/*
 * Runnable nested in the $5 JSON callback. this$1 links it to that callback, and through the
 * callback's this$0 to the activity.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$5$1 implements Runnable {
    final DiscoverCommentDetailActivity$5 this$1;

    static {
        fixHelper.fixfunc(new int[]{1905, 1});
    }

    DiscoverCommentDetailActivity$5$1(DiscoverCommentDetailActivity$5 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public native void run();
}
