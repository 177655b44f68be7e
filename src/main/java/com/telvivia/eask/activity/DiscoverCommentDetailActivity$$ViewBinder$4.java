/*
 * Fourth debounced click listener for DiscoverCommentDetailActivity. Like the other three, it
 * stores the binder and activity it was built with and acts on that activity when doClick runs.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$$ViewBinder$4 extends DebouncingOnClickListener {
    final DiscoverCommentDetailActivity$$ViewBinder this$0;
    final DiscoverCommentDetailActivity val$target;

    static {
        fixHelper.fixfunc(new int[]{6369, 1});
    }

    DiscoverCommentDetailActivity$$ViewBinder$4(DiscoverCommentDetailActivity$$ViewBinder this$0, DiscoverCommentDetailActivity discoverCommentDetailActivity) {
        this.this$0 = this$0;
        this.val$target = discoverCommentDetailActivity;
    }

    /**
     * Entered from the base onClick once the debounce check passes.
     */
    @Override
    public native void doClick(View view);
}
