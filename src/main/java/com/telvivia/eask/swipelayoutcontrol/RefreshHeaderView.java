/*
 * Passes fixed idle and release tips up to TriggerTipView and overrides only onRefresh and
 * onComplete; the pull-tracking tip changes come from the base class.
 */
package com.telvivia.eask.swipelayoutcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;

/**
 * Header of a SwipeToLoadLayout (id swipe_refresh_header): shows the pull-down state and a
 * spinner while refreshing.
 */
public class RefreshHeaderView extends TriggerTipView implements SwipeRefreshTrigger {

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, "下拉刷新", "释放刷新");
    }

    @Override
    public void onRefresh() {
        progressBar.setVisibility(View.VISIBLE);
        tipText.setText("正在刷新...");
    }

    @Override
    public void onComplete() {
        // This completion tip stays shown until onPrepare or onReset restores the idle tip, or a
        // new pull changes it.
        progressBar.setVisibility(View.GONE);
        tipText.setText("刷新完成");
    }
}
