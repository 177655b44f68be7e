/*
 * Builds its content in code: a centered horizontal row holding a hidden spinner and a tip text,
 * inside a frame at least the trigger height tall. During a pull, onMove switches between the two
 * tips by comparing the pull distance with that height. onPrepare and onReset return to the idle
 * tip with the spinner hidden, and subclasses show the spinner in their own loading callbacks.
 */
package com.telvivia.eask.swipelayoutcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeTrigger;

/**
 * What the SwipeToLoadLayout header and footer share: a spinner and a tip in one row, the tip
 * telling whether a pull is short of the trigger height (idleTip) or past it (releaseTip).
 */
abstract class TriggerTipView extends FrameLayout implements SwipeTrigger {

    protected TextView tipText;
    protected ProgressBar progressBar;
    private final String idleTip;
    private final String releaseTip;
    private int triggerHeight;

    TriggerTipView(Context context, AttributeSet attrs, int defStyleAttr, String idleTip, String releaseTip) {
        super(context, attrs, defStyleAttr);
        this.idleTip = idleTip;
        this.releaseTip = releaseTip;
        float density = getResources().getDisplayMetrics().density;
        // 60 dp in pixels, truncated; at density 3 this gives 180 px, so the release tip appears
        // from a 180 px pull onward.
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
        tipText.setText(idleTip);
        content.addView(tipText);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.CENTER));
    }

    @Override
    public void onPrepare() {
        onReset();
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Once isComplete is true, the tip and spinner are left as the finishing callback set
        // them, so a returning scroll does not overwrite them.
        if (!isComplete) {
            progressBar.setVisibility(View.GONE);
            // Taking the absolute value makes the test work whichever sign y has.
            if (Math.abs(y) >= triggerHeight) {
                tipText.setText(releaseTip);
            } else {
                tipText.setText(idleTip);
            }
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onReset() {
        progressBar.setVisibility(View.GONE);
        tipText.setText(idleTip);
    }
}
