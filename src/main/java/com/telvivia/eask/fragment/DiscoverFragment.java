/*
 * Discover screen: a ViewPager of DiscoverSubFragment pages under a MagicIndicator, with five tab
 * titles. Like its pages, it is a refresh and load-more listener and a LoadMoreController, and all
 * of these methods are native. DiscoverPagerAdapter holds whichever list of sub-fragments it is
 * given.
 */
package com.telvivia.eask.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.ali.fixHelper;
import com.telvivia.eask.R;
import com.telvivia.eask.discover.DiscoverSubFragment;
import com.telvivia.eask.swipelayoutcontrol.LoadMoreController;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DiscoverFragment extends LazyLoadFragment implements com.aspsine.swipetoloadlayout.OnLoadMoreListener, com.aspsine.swipetoloadlayout.OnRefreshListener, LoadMoreController {
    View rootView = null;

    DiscoverPagerAdapter pagerAdapter;
    @Bind(R.id.hackyViewPager)
    ViewPager hackyViewPager;
    @Bind(R.id.magicIndicator)
    MagicIndicator magicIndicator;
    /**
     * Five titles; DiscoverFragment$1 sets each tab to a fifth of the screen width, which is the
     * same count.
     */
    String[] tabTitles = new String[]{"推荐", "备孕", "孕期", "0-3岁", "3-6岁"};
    ArrayList<DiscoverSubFragment> subFragments = new ArrayList<>();

    // The native method bodies are supplied through fixHelper.
    static {
        fixHelper.fixfunc(new int[]{2057, 2058, 2059, 2060, 2061});
    }

    @Override
    public native View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public native void onDestroyView();

    @Override
    public native void onRefresh();

    @Override
    public native void onLoadMore();

    @Override
    public native boolean canLoadMore();

    /**
     * An inner, non-static class, so each adapter also holds its enclosing DiscoverFragment. It
     * stores the list it is given by reference rather than copying it, so later changes to that
     * list show in getItem and getCount.
     */
    public class DiscoverPagerAdapter extends FragmentPagerAdapter {
        ArrayList<DiscoverSubFragment> fragments = null;

        static {
            fixHelper.fixfunc(new int[]{3218, 3219});
        }

        public DiscoverPagerAdapter(FragmentManager fm, ArrayList<DiscoverSubFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public native Fragment getItem(int position);

        @Override
        public native int getCount();
    }
}
