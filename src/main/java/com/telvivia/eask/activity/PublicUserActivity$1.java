/*
 * A scroll listener for the activity's list, built on EndlessScrollListener with a
 * LinearLayoutManager. It keeps the activity and a count fixed at creation, and overrides the
 * load-more hook and both RecyclerView scroll callbacks.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class PublicUserActivity$1 extends EndlessScrollListener {
    final PublicUserActivity this$0;
    final int val$count;
    
    static{fixHelper.fixfunc(new int[]{166, 167, 168});}
    
    /**
     * The manager goes to the superclass constructor first, as Java requires, before the activity
     * and count are stored in the final fields.
     */
    PublicUserActivity$1(PublicUserActivity activity, LinearLayoutManager manager, int count) {
        super(manager);
        this$0 = activity;
        val$count = count;
    }
    
    
    @Override
    public native void onLoadMore();
    
    
    @Override
    public native void onScrollStateChanged(RecyclerView recyclerView, int newState);
    
    
    @Override
    public native void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
