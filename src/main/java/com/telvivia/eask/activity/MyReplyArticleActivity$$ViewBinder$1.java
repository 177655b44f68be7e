/*
 * Debounced click listener for MyReplyArticleActivity. It stores the binder and target activity
 * and runs doClick on that activity once ButterKnife's base class accepts a click.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class MyReplyArticleActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final MyReplyArticleActivity$$ViewBinder this$0;
    final MyReplyArticleActivity val$target;

    static {
        fixHelper.fixfunc(new int[]{1856, 1});
    }

    MyReplyArticleActivity$$ViewBinder$1(MyReplyArticleActivity$$ViewBinder this$0, MyReplyArticleActivity myReplyArticleActivity) {
        this.this$0 = this$0;
        this.val$target = myReplyArticleActivity;
    }

    /**
     * Called after the base onClick debounce check.
     */
    @Override
    public native void doClick(View view);
}
