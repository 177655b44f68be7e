/*
 * A ButterKnife debouncing click listener holding its RateHelpActivity binder and target activity.
 * Clicks that pass the superclass's repeat filter reach doClick with the clicked view.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class RateHelpActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final RateHelpActivity$$ViewBinder this$0;
    final RateHelpActivity val$target;
    
    static{fixHelper.fixfunc(new int[]{6944, 1});}
    
    RateHelpActivity$$ViewBinder$1(RateHelpActivity$$ViewBinder binder, RateHelpActivity target) {
        this$0 = binder;
        val$target = target;
    }
    
    @Override
    public native void doClick(View view);
}
