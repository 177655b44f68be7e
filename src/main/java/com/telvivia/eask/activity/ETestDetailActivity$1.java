/*
 * Scroll listener that passes the list's LinearLayoutManager to its superclass and keeps the
 * activity in a final field; it overrides onLoadMore with a native method.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class ETestDetailActivity$1 extends EndlessScrollListener {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{1005, 1});
    }

    ETestDetailActivity$1(ETestDetailActivity activity, LinearLayoutManager manager) {
        super(manager);
        val$activity = activity;
    }

    @Override
    public native void onLoadMore();
}
