/*
 * Page-change listener for a ViewPager of DiscoverCommentDetailActivity. It carries a page count
 * fixed when it is created, and its three callbacks receive the selected index, the scroll offset
 * and the scroll state.
 */
package com.telvivia.eask.activity;

import android.support.v4.view.ViewPager;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$4 implements ViewPager.OnPageChangeListener {
    final DiscoverCommentDetailActivity this$0;
    /**
     * Captured once at construction, so later changes to the pager's page total are not seen here.
     */
    final int val$count;

    static {
        fixHelper.fixfunc(new int[]{458, 459, 460});
    }

    DiscoverCommentDetailActivity$4(DiscoverCommentDetailActivity this$0, int count) {
        this.this$0 = this$0;
        this.val$count = count;
    }

    @Override
    public native void onPageSelected(int position);

    @Override
    public native void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    @Override
    public native void onPageScrollStateChanged(int state);
}
