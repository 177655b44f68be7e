/*
 * A ButterKnife debouncing click listener holding its UserHomeActivity binder and target. The
 * superclass filters out rapid repeat clicks before doClick runs.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class UserHomeActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final UserHomeActivity$$ViewBinder this$0;
    final UserHomeActivity val$target;
    
    static{fixHelper.fixfunc(new int[]{2777, 1});}
    
    UserHomeActivity$$ViewBinder$1(UserHomeActivity$$ViewBinder binder, UserHomeActivity target) {
        this$0 = binder;
        val$target = target;
    }
    
    @Override
    public native void doClick(View view);
}
