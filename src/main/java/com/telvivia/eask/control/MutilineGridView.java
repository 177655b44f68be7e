/*
 * Replaces the height spec on every measure, so the parent's height limit never reaches GridView.
 */
package com.telvivia.eask.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to the full height of all its rows, so it can sit inside a scrolling
 * parent (list row or ScrollView) without scrolling itself.
 */
public class MutilineGridView extends GridView {

    public MutilineGridView(Context context) {
        super(context);
    }

    public MutilineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MutilineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by 2 because MeasureSpec keeps the mode in the top two bits, so this is
        // the largest size that fits; with AT_MOST, GridView measures every row and reports their
        // total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
