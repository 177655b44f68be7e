/*
 * A ButterKnife debouncing click listener that keeps the binder that created it and the activity
 * it serves. The superclass drops repeat clicks that arrive before the current one finishes, then
 * calls doClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class PublicUserActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final PublicUserActivity$$ViewBinder this$0;
    final PublicUserActivity val$target;
    
    static{fixHelper.fixfunc(new int[]{7394, 1});}
    
    PublicUserActivity$$ViewBinder$1(PublicUserActivity$$ViewBinder binder, PublicUserActivity target) {
        this$0 = binder;
        val$target = target;
    }
    
    @Override
    public native void doClick(View view);
}
