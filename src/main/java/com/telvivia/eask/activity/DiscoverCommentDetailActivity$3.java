/*
 * Endless-scroll listener built over the activity's LinearLayoutManager. The EndlessScrollListener
 * base class invokes onLoadMore, which acts on the activity held in this$0.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class DiscoverCommentDetailActivity$3 extends EndlessScrollListener {
    final DiscoverCommentDetailActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{509, 1});
    }

    DiscoverCommentDetailActivity$3(DiscoverCommentDetailActivity this$0, LinearLayoutManager layoutManager) {
        // Java requires the super call first; it hands the layout manager to the base class before
        // this$0 is set.
        super(layoutManager);
        this.this$0 = this$0;
    }

    @Override
    public native void onLoadMore();
}
