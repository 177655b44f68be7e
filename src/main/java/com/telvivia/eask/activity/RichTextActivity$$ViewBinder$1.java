/*
 * A ButterKnife debouncing click listener that keeps its RichTextActivity binder and target.
 * Repeat clicks are dropped before doClick is called.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class RichTextActivity$$ViewBinder$1 extends DebouncingOnClickListener {
    final RichTextActivity$$ViewBinder this$0;
    final RichTextActivity val$target;
    
    static{fixHelper.fixfunc(new int[]{690, 1});}
    
    RichTextActivity$$ViewBinder$1(RichTextActivity$$ViewBinder binder, RichTextActivity target) {
        this$0 = binder;
        val$target = target;
    }
    
    @Override
    public native void doClick(View view);
}
