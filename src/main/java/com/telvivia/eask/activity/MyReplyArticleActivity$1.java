/*
 * Endless-scroll listener over MyReplyArticleActivity's LinearLayoutManager. The base class
 * triggers onLoadMore, which acts on the activity held in this$0.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class MyReplyArticleActivity$1 extends EndlessScrollListener {
    final MyReplyArticleActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{7762, 1});
    }

    MyReplyArticleActivity$1(MyReplyArticleActivity this$0, LinearLayoutManager layoutManager) {
        // The super call must come first in Java; it gives the base class the layout manager
        // before this$0 is stored.
        super(layoutManager);
        this.this$0 = this$0;
    }

    @Override
    public native void onLoadMore();
}
