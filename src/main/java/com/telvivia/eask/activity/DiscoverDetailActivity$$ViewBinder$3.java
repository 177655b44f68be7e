/*
 * Debounced click listener holding its creating binder and target activity in final fields;
 * fixHelper.fixfunc runs once at class initialization, before any instance exists.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DiscoverDetailActivity$$ViewBinder$3 extends DebouncingOnClickListener {
    static {
        fixHelper.fixfunc(new int[]{395, 1});
    }

    /**
     * Declared native; ButterKnife's base onClick forwards only clicks that pass its debounce
     * check.
     */
    @Override
    public native void doClick(View view);

    DiscoverDetailActivity$$ViewBinder$3(DiscoverDetailActivity$$ViewBinder viewBinder, DiscoverDetailActivity viewBinderTarget) {
        this.binder = viewBinder;
        this.activity = viewBinderTarget;
    }

    final DiscoverDetailActivity$$ViewBinder binder;
    final DiscoverDetailActivity activity;
}
