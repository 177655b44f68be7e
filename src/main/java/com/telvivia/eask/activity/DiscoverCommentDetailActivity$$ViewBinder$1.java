/*
 * Listener for one clicked view of DiscoverCommentDetailActivity. It keeps the binder and the
 * target activity so that doClick can act on that activity. ButterKnife's
 * DebouncingOnClickListener passes a click on to doClick only if no other debounced click has gone
 * through since the main thread last ran.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final DiscoverCommentDetailActivity$$ViewBinder this$0;
    final DiscoverCommentDetailActivity val$target;

    static {
        fixHelper.fixfunc(new int[]{6288, 1});
    }

    DiscoverCommentDetailActivity$$ViewBinder$1(DiscoverCommentDetailActivity$$ViewBinder this$0, DiscoverCommentDetailActivity discoverCommentDetailActivity) {
        this.this$0 = this$0;
        this.val$target = discoverCommentDetailActivity;
    }

    /**
     * The base class's onClick calls this after its debounce check, so a rapid double tap gives
     * one call.
     */
    @Override
    public native void doClick(View view);
}
