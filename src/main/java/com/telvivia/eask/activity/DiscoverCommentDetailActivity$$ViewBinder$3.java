/*
 * Third debounced click listener for DiscoverCommentDetailActivity. It holds the binder as this$0
 * and the activity as val$target, and both are fixed once the constructor returns.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$$ViewBinder$3 extends DebouncingOnClickListener {
    final DiscoverCommentDetailActivity$$ViewBinder this$0;
    final DiscoverCommentDetailActivity val$target;

    static {
        fixHelper.fixfunc(new int[]{6238, 1});
    }

    DiscoverCommentDetailActivity$$ViewBinder$3(DiscoverCommentDetailActivity$$ViewBinder this$0, DiscoverCommentDetailActivity discoverCommentDetailActivity) {
        this.this$0 = this$0;
        this.val$target = discoverCommentDetailActivity;
    }

    /**
     * Called only after DebouncingOnClickListener accepts the click, so a double tap gives one
     * call.
     */
    @Override
    public native void doClick(View view);
}
