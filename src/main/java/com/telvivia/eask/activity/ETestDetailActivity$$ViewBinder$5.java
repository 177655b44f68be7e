/*
 * Click listener built on ButterKnife's debounced base, keeping the binder and the activity in
 * final fields; its doClick handler is native.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class ETestDetailActivity$$ViewBinder$5 extends DebouncingOnClickListener {
    final ETestDetailActivity$$ViewBinder val$binder;
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{5173, 1});
    }

    ETestDetailActivity$$ViewBinder$5(ETestDetailActivity$$ViewBinder binder, ETestDetailActivity activity) {
        super();
        val$binder = binder;
        val$activity = activity;
    }

    /**
     * This is reached only through the superclass onClick, which ignores further clicks on any
     * debounced view until its posted re-enable runs.
     */
    @Override
    public native void doClick(View view);
}
