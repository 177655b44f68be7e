/*
 * Second click listener that DiscoverCommentDetailActivity's ViewBinder can attach. It holds the
 * binder and the activity in final fields, so each instance always serves the activity it was
 * created for.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$$ViewBinder$2 extends DebouncingOnClickListener {
    final DiscoverCommentDetailActivity$$ViewBinder this$0;
    final DiscoverCommentDetailActivity val$target;

    static {
        fixHelper.fixfunc(new int[]{6191, 1});
    }

    DiscoverCommentDetailActivity$$ViewBinder$2(DiscoverCommentDetailActivity$$ViewBinder this$0, DiscoverCommentDetailActivity discoverCommentDetailActivity) {
        this.this$0 = this$0;
        this.val$target = discoverCommentDetailActivity;
    }

    /**
     * Reached through the base class's onClick, which drops repeat clicks that arrive before the
     * main thread runs again.
     */
    @Override
    public native void doClick(View view);
}
