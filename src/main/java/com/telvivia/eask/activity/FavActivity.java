/*
 * Runs a two-tab favorites screen: a pager holds a search-favorites fragment at page 0 and a
 * forum-favorites fragment at page 1, and two text tabs mirror the selected page. Tab clicks and
 * page swipes both go through selectTab, which keeps currentTab, the tab styling and the pager
 * position in step. A receiver registered for the activity's lifetime forwards delete, like and
 * comment broadcasts to the fragment that holds that data. The clear button acts on whichever tab
 * currentTab names.
 */
package com.telvivia.eask.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.fav.FavBbsFragment;
import com.telvivia.eask.fav.FavSearchFragment;
import com.telvivia.eask.util.AnalyticsHelper;
import com.telvivia.eask.util.Logger;

import java.util.ArrayList;

public class FavActivity extends BaseActivity {
    /**
     * Kept in fields so the receiver and clearFavorites can reach the fragments; the adapter
     * overwrites them with the instances it actually attaches.
     */
    FavSearchFragment searchFragment;
    FavBbsFragment bbsFragment;

    @Bind(R.id.tv_search) TextView tv_search;
    @Bind(R.id.tv_bbs) TextView tv_bbs;
    @Bind(R.id.viewpager) HackyViewPager viewpager;

    /**
     * Selected tab, 0 for search and 1 for forum; clearFavorites reads it to pick which fragment
     * to clear.
     */
    int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav);
        ButterKnife.bind(this);
        setupTranslucentStatusBar();

        // Registered here and unregistered in onDestroy, so broadcasts reach the fragments only
        // while this activity exists.
        receiver = new FavReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvivia.eask.DELETE_BBS_FAV");
        filter.addAction("com.telvivia.eask.DELETE_SEARCH_FAV");
        filter.addAction("com.telvivia.eask.USER_LIKED_THREAD");
        filter.addAction("com.telvivia.eask.PUBLISH_COMMENT");
        registerReceiver(receiver, filter);

        ArrayList<Fragment> fragments = new ArrayList<>();
        searchFragment = new FavSearchFragment();
        fragments.add(searchFragment);

        bbsFragment = new FavBbsFragment();
        fragments.add(bbsFragment);

        FavPagerAdapter adapter = new FavPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments attached, so the hidden one can
        // still take receiver calls.
        viewpager.setOffscreenPageLimit(1);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // currentTab already starts at 0, so this call returns without changing anything.
        selectTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Does nothing when tabId equals currentTab. currentTab must be set before setCurrentItem,
     * because setCurrentItem fires onPageSelected, which calls back here with the same index and
     * stops at this check instead of recursing. Any id other than 0 or 1 is ignored.
     */
    private void selectTab(int tabId) {
        if(currentTab != tabId) {
            switch (tabId) {
                case 0:
                    currentTab = 0;
                    tv_search.setTextColor(getResources().getColor(R.color.black333));
                    tv_search.setBackground(getResources().getDrawable(R.drawable.bg_fav_type_selected));
                    tv_bbs.setTextColor(getResources().getColor(R.color.black9e));
                    tv_bbs.setBackgroundColor(getResources().getColor(R.color.white));
                    viewpager.setCurrentItem(0);
                    break;
                case 1:
                    currentTab = 1;
                    tv_bbs.setTextColor(getResources().getColor(R.color.black333));
                    tv_bbs.setBackground(getResources().getDrawable(R.drawable.bg_fav_type_selected));
                    tv_search.setTextColor(getResources().getColor(R.color.black9e));
                    tv_search.setBackgroundColor(getResources().getColor(R.color.white));
                    viewpager.setCurrentItem(1);
                    break;
            }
        }
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
    @Override public void onBackPressed() {
        closeActivity();
    }

    @OnClick({R.id.iv_back, R.id.tv_clear, R.id.tv_search, R.id.tv_bbs})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                closeActivity();
                break;
            case R.id.tv_clear:
                clearFavorites();
                break;
            case R.id.tv_search:
                selectTab(0);
                break;
            case R.id.tv_bbs:
                selectTab(1);
                break;
        }
    }

    /**
     * Acts only on the tab on screen; for example, after a swipe to page 1 currentTab is 1, so
     * only the forum favorites are cleared.
     */
    private void clearFavorites() {
        AnalyticsHelper.onEvent(this, "91");
        if(currentTab == 0) {
            searchFragment.clearFavorites();
        } else if(currentTab == 1) {
            bbsFragment.clearFavorites();
        }
    }

    class FavReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Forum favorite ids arrive as an int and search favorite ids as a long, both under
            // extra "i"; -1 is the default for a missing extra, and such broadcasts are dropped.
            if("com.telvivia.eask.DELETE_BBS_FAV".equals(action)) {
                int id = intent.getIntExtra("i", -1);
                if(id != -1)
                    bbsFragment.removeById(id);
            } else if("com.telvivia.eask.DELETE_SEARCH_FAV".equals(action)) {
                long id = intent.getLongExtra("i", -1);
                if(id != -1)
                    searchFragment.removeById(id);
            } else if("com.telvivia.eask.USER_LIKED_THREAD".equals(action)) {
                // Likes and new comments only change the forum list and are matched by the
                // threadId extra.
                int threadId = intent.getIntExtra("threadId", -1);
                Logger.logDebug(this, "USER_LIKED_THREAD," + threadId);
                if(threadId != -1)
                    bbsFragment.markLiked(threadId);
            } else if("com.telvivia.eask.PUBLISH_COMMENT".equals(action)) {
                int threadId = intent.getIntExtra("threadId", -1);
                Logger.logDebug(this, "PUBLISH_COMMENT," + threadId);
                if(threadId != -1)
                    bbsFragment.incrementCommentCount(threadId);
            }
        }
    }

    public class FavPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;
        public FavPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * super.instantiateItem returns the fragment the FragmentManager already holds for this
         * position, for example after the activity is recreated, and calls getItem only when there
         * is none. Copying the result into the activity fields keeps the receiver and the clear
         * button pointed at the attached fragment, not at the unused new one.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            if (position == 0) searchFragment = (FavSearchFragment) f;
            else if (position == 1) bbsFragment = (FavBbsFragment) f;
            return f;
        }
    }
    /**
     * Created in onCreate and passed to unregisterReceiver in onDestroy.
     */
    FavReceiver receiver;
}
