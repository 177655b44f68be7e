/*
 * Click listener built on ButterKnife's debounced base, keeping the binder and the activity in
 * final fields; its doClick handler is native.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class ETestDetailActivity$$ViewBinder$3 extends DebouncingOnClickListener {
    final ETestDetailActivity$$ViewBinder val$binder;
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{5026, 1});
    }

    ETestDetailActivity$$ViewBinder$3(ETestDetailActivity$$ViewBinder binder, ETestDetailActivity activity) {
        super();
        val$binder = binder;
        val$activity = activity;
    }

    /**
     * This is reached only through the superclass, whose single shared flag lets one click through
     * across all debounced listeners before the next main-loop pass.
     */
    @Override
    public native void doClick(View view);
}
