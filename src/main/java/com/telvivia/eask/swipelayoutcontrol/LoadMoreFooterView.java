package com.telvivia.eask.swipelayoutcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * Footer of a SwipeToLoadLayout (id swipe_load_more_footer). It shows the pull-up state and, when
 * loading starts, asks its LoadMoreController whether there is more: if not it says so instead of
 * showing the spinner.
 */
public class LoadMoreFooterView extends FrameLayout implements SwipeTrigger, SwipeLoadMoreTrigger {

    private TextView tipText;
    private ProgressBar progressBar;
    private LoadMoreController loadMoreController;
    private int triggerHeight;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        triggerHeight = (int) (60 * density);
        setMinimumHeight(triggerHeight);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(size, size);
        barParams.rightMargin = (int) (8 * density);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, barParams);
        tipText = new TextView(context);
        tipText.setTextSize(14);
        tipText.setTextColor(0xff999999);
        tipText.setText("上拉加载更多");
        content.addView(tipText);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.CENTER));
    }

    public void setLoadMoreInteface(LoadMoreController controller) {
        this.loadMoreController = controller;
    }

    @Override
    public void onLoadMore() {
        if (loadMoreController == null || loadMoreController.canLoadMore()) {
            progressBar.setVisibility(View.VISIBLE);
            tipText.setText("正在加载...");
        } else {
            progressBar.setVisibility(View.GONE);
            tipText.setText("没有更多了");
        }
    }

    @Override
    public void onPrepare() {
        progressBar.setVisibility(View.GONE);
        tipText.setText("上拉加载更多");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            progressBar.setVisibility(View.GONE);
            if (Math.abs(y) >= triggerHeight) {
                tipText.setText("释放加载更多");
            } else {
                tipText.setText("上拉加载更多");
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReset() {
        progressBar.setVisibility(View.GONE);
        tipText.setText("上拉加载更多");
    }
}
