/*
 * An EndlessScrollListener over a LinearLayoutManager for the activity's list. It stores the
 * activity and a count fixed at creation, and overrides the load-more hook and both RecyclerView
 * scroll callbacks.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class UserHomeActivity$1 extends EndlessScrollListener {
    final UserHomeActivity this$0;
    final int val$count;
    
    static{fixHelper.fixfunc(new int[]{643, 644, 645});}
    
    /**
     * Java requires the superclass call first, so the manager is passed on before the activity and
     * count are stored.
     */
    UserHomeActivity$1(UserHomeActivity activity, LinearLayoutManager manager, int count) {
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
