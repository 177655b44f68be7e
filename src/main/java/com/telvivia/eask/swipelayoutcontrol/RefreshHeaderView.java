package com.telvivia.eask.swipelayoutcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * Header of a SwipeToLoadLayout (id swipe_refresh_header): shows the pull-down state and a
 * spinner while refreshing.
 */
public class RefreshHeaderView extends FrameLayout implements SwipeTrigger, SwipeRefreshTrigger {

    private TextView tipText;
    private ProgressBar progressBar;
    private int triggerHeight;

    public RefreshHeaderView(Context context) {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        tipText.setText("下拉刷新");
        content.addView(tipText);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.CENTER));
    }

    @Override
    public void onRefresh() {
        progressBar.setVisibility(View.VISIBLE);
        tipText.setText("正在刷新...");
    }

    @Override
    public void onPrepare() {
        progressBar.setVisibility(View.GONE);
        tipText.setText("下拉刷新");
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        if (!isComplete) {
            progressBar.setVisibility(View.GONE);
            if (Math.abs(y) >= triggerHeight) {
                tipText.setText("释放刷新");
            } else {
                tipText.setText("下拉刷新");
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onComplete() {
        progressBar.setVisibility(View.GONE);
        tipText.setText("刷新完成");
    }

    @Override
    public void onReset() {
        progressBar.setVisibility(View.GONE);
        tipText.setText("下拉刷新");
    }
}
