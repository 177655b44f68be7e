/*
 * Passes fixed idle and release tips up to TriggerTipView and overrides onLoadMore and onComplete;
 * the pull-tracking tip changes come from the base class. The controller is optional and is set
 * after construction.
 */
package com.telvivia.eask.swipelayoutcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;

/**
 * Footer of a SwipeToLoadLayout (id swipe_load_more_footer). It shows the pull-up state and, when
 * loading starts, asks its LoadMoreController whether there is more: if not it says so instead of
 * showing the spinner.
 */
public class LoadMoreFooterView extends TriggerTipView implements SwipeLoadMoreTrigger {

    private LoadMoreController loadMoreController;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, "上拉加载更多", "释放加载更多");
    }

    public void setLoadMoreInteface(LoadMoreController controller) {
        this.loadMoreController = controller;
    }

    @Override
    public void onLoadMore() {
        // With no controller set, the footer assumes more can load and shows the spinner.
        if (loadMoreController == null || loadMoreController.canLoadMore()) {
            progressBar.setVisibility(View.VISIBLE);
            tipText.setText("正在加载...");
        } else {
            progressBar.setVisibility(View.GONE);
            tipText.setText("没有更多了");
        }
    }

    @Override
    public void onComplete() {
        // Only the spinner is hidden; the tip stays as onLoadMore left it until onReset or a new
        // pull replaces it.
        progressBar.setVisibility(View.GONE);
    }
}
