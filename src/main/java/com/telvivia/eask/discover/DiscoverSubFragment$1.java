/*
 * Endless-scroll listener built on a LinearLayoutManager, which goes to the EndlessScrollListener
 * superclass. It is tied to one DiscoverSubFragment, and its two native overrides, onLoadMore and
 * onScrollStateChanged, can use that fragment through the stored final reference.
 */
package com.telvivia.eask.discover;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class DiscoverSubFragment$1 extends EndlessScrollListener {
    final DiscoverSubFragment val$fragment;

    static {
        fixHelper.fixfunc(new int[]{4190, 4191});
    }

    DiscoverSubFragment$1(DiscoverSubFragment fragment, LinearLayoutManager manager) {
        // The superclass needs the layout manager first, so it is passed before the fragment
        // reference is stored.
        super(manager);
        val$fragment = fragment;
    }

    @Override
    public native void onLoadMore();

    @Override
    public native void onScrollStateChanged(RecyclerView recyclerView, int scrollState);
}
