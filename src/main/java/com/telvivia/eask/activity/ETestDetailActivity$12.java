/*
 * Page-change listener for a ViewPager that keeps the activity and a page count, both fixed when
 * it is constructed.
 */
package com.telvivia.eask.activity;

import android.support.v4.view.ViewPager;

import com.ali.fixHelper;

class ETestDetailActivity$12 implements ViewPager.OnPageChangeListener {
    final ETestDetailActivity val$activity;
    final int val$count;

    static {
        fixHelper.fixfunc(new int[]{2220, 2221, 2222});
    }

    ETestDetailActivity$12(ETestDetailActivity activity, int count) {
        val$activity = activity;
        val$count = count;
    }

    /**
     * ViewPager passes the index of the newly selected page here, whatever the parameter name
     * says.
     */
    @Override
    public native void onPageSelected(int state);

    @Override
    public native void onPageScrolled(int position, float offset, int offsetPixels);

    /**
     * ViewPager passes one of its SCROLL_STATE constants here, not a page position.
     */
    @Override
    public native void onPageScrollStateChanged(int position);
}
