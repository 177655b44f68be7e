/*
 * Page change listener for a ViewPager that keeps the activity and a position fixed at creation.
 * Android calls onPageScrolled repeatedly while pages move, onPageScrollStateChanged when the
 * scroll state changes, and onPageSelected once a new page becomes current.
 */
package com.telvivia.eask.activity;

import android.support.v4.view.ViewPager;

import com.ali.fixHelper;

class DiscoverDetailActivity$22 implements ViewPager.OnPageChangeListener {
    static {
        fixHelper.fixfunc(new int[]{6343, 6344, 6345});
    }

    /**
     * The value is the index of the newly selected page, which can differ from val$position.
     */
    @Override
    public native void onPageSelected(int value);

    @Override
    public native void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * The value is one of ViewPager's SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or
     * SCROLL_STATE_SETTLING constants.
     */
    @Override
    public native void onPageScrollStateChanged(int value);

    DiscoverDetailActivity$22(DiscoverDetailActivity activity, int position) {
        this.activity = activity;
        this.val$position = position;
    }

    final DiscoverDetailActivity activity;
    final int val$position;
}
