/*
 * Runnable tied to one DiscoverCommentDetailActivity through this$0. Its native run acts on that
 * activity whenever it is posted or called.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$1 implements Runnable {
    final DiscoverCommentDetailActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{662, 1});
    }

    DiscoverCommentDetailActivity$1(DiscoverCommentDetailActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public native void run();
}
