/*
 * Debounced click listener that stores the view binder and the target activity it was constructed
 * with; doClick, its click handler, is native.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class ETestDetailActivity$$ViewBinder$4 extends DebouncingOnClickListener {
    final ETestDetailActivity$$ViewBinder val$binder;
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{5204, 1});
    }

    ETestDetailActivity$$ViewBinder$4(ETestDetailActivity$$ViewBinder binder, ETestDetailActivity activity) {
        super();
        val$binder = binder;
        val$activity = activity;
    }

    /**
     * The superclass calls this after clearing its shared enabled flag, so a second tap on any
     * bound view in the same pass is dropped.
     */
    @Override
    public native void doClick(View view);
}
