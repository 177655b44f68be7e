/*
 * RecyclerView scroll listener built on EndlessScrollListener around a LinearLayoutManager. It
 * keeps the activity and an index fixed at creation; its native onScrolled receives scroll deltas
 * and its native onLoadMore handles load-more requests.
 */
package com.telvivia.eask.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class DiscoverDetailActivity$12 extends EndlessScrollListener {
    static {
        fixHelper.fixfunc(new int[]{3187, 3188});
    }

    @Override
    public native void onLoadMore();

    @Override
    public native void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /**
     * The index is copied into a final field, so this listener stays tied to one value for its
     * whole life.
     */
    DiscoverDetailActivity$12(DiscoverDetailActivity activity, LinearLayoutManager manager, int index) {
        super(manager);
        this.activity = activity;
        this.val$index = index;
    }

    final DiscoverDetailActivity activity;
    final int val$index;
}
