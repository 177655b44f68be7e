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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telvivia.eask.R;
import com.telvivia.eask.control.HackyViewPager;
import com.telvivia.eask.msg.MsgBbsFragment;
import com.telvivia.eask.msg.MsgPrivateFragment;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.Logger;

import java.util.ArrayList;

/**
 * Two pages: page 0 is MsgPrivateFragment under tv_tab_msg, and page 1 is MsgBbsFragment under
 * tv_tab_info, which has the Clear button.
 */
public class BbsMsgActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.tv_tab_msg)
    TextView tv_tab_msg;
    @Bind(R.id.tv_tab_info)
    TextView tv_tab_info;
    @Bind(R.id.tv_clear)
    TextView tv_clear;
    @Bind(R.id.v_bbs_new)
    View v_bbs_new;
    @Bind(R.id.v_pm_new)
    View v_pm_new;
    @Bind(R.id.viewpager)
    HackyViewPager hackyViewPager;
    MsgBbsFragment bbsFragment;
    MsgPrivateFragment privateFragment;
    NewMsgReceiver newMsgReceiver;
    public boolean showBbsTab = true;
    int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_msg);
        setupTranslucentStatusBar();
        ButterKnife.bind(this);

        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        newMsgReceiver=new NewMsgReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.telvivia.eask.NEW_PRIVATE_MSG");
        registerReceiver(newMsgReceiver,intentFilter);

        // List order sets the page index. selectTab and the tv_clear handler both assume
        // privateFragment is page 0 and bbsFragment is page 1.
        ArrayList<Fragment> fragments = new ArrayList<>();
        privateFragment = new MsgPrivateFragment();
        fragments.add(privateFragment);
        bbsFragment = new MsgBbsFragment();
        fragments.add(bbsFragment);

        hackyViewPager.setAdapter(new MsgPagerAdapter(getSupportFragmentManager(), fragments));
        // With only two pages, a limit of 1 keeps both fragments alive while switching.
        hackyViewPager.setOffscreenPageLimit(1);
        hackyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // Reset before updateNewMsgTabs, so v_pm_new starts hidden on every open.
        UserSession.failedRequests = 0;
        // currentTab already starts at 0, so this returns at once, and the first tab's look comes
        // from the layout.
        selectTab(0);
        updateNewMsgTabs();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(newMsgReceiver);
    }

    /**
     * Each marker shows only when its counter is exactly 1; 0 or 2+ hide it.
     */
    public void updateNewMsgTabs() {
        Logger.logDebug("setTabNewMsg", UserSession.pendingRequests + "," + UserSession.failedRequests);
        if (UserSession.pendingRequests == 1) {
            v_bbs_new.setVisibility(View.VISIBLE);
        } else {
            v_bbs_new.setVisibility(View.GONE);
        }
        if (UserSession.failedRequests == 1) {
            v_pm_new.setVisibility(View.VISIBLE);
        } else {
            v_pm_new.setVisibility(View.GONE);
        }
    }

    public void selectTab(int tab) {
        // The early return also ends the loop where setCurrentItem fires the page listener, which
        // calls back into here.
        if (currentTab == tab) return;
        currentTab = tab;
        switch (currentTab) {
            case 0:
                tv_tab_msg.setTextColor(getResources().getColor(R.color.white));
                tv_tab_msg.setBackground(getResources().getDrawable(R.drawable.bg_bbs_nav_select));
                tv_tab_info.setTextColor(getResources().getColor(R.color.bbs_top_default));
                tv_tab_info.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                hackyViewPager.setCurrentItem(0);
                setClearVisible(false);
                break;
            case 1:
                tv_tab_msg.setTextColor(getResources().getColor(R.color.bbs_top_default));
                tv_tab_msg.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                tv_tab_info.setTextColor(getResources().getColor(R.color.white));
                tv_tab_info.setBackground(getResources().getDrawable(R.drawable.bg_bbs_nav_select));
                hackyViewPager.setCurrentItem(1);
                setClearVisible(true);
                break;
        }
    }

    public void setClearVisible(boolean visible) {
        if (visible) {
            tv_clear.setVisibility(View.VISIBLE);
        } else {
            tv_clear.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    @OnClick({R.id.tv_tab_msg, R.id.tv_tab_info, R.id.tv_clear})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_msg:
                selectTab(0);
                break;
            case R.id.tv_tab_info:
                selectTab(1);
                break;
            case R.id.tv_clear:
                bbsFragment.onClearClick();
                break;
        }
    }

    /**
     * Serves the fixed fragment list: b() returns its size and a(position) the fragment at that
     * index.
     */
    public class MsgPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> pages;

        public MsgPagerAdapter(FragmentManager fm, ArrayList<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }

    class NewMsgReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.telvivia.eask.NEW_PRIVATE_MSG".equals(intent.getAction())){
                // privateFragment is assigned after the receiver is registered, hence the null
                // check.
                if(privateFragment!=null) privateFragment.loadHistory();
            }
        }
    }
}
