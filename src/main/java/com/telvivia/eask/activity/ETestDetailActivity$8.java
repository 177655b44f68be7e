/*
 * Plain click listener that holds the activity; it has no debounce, so repeated taps each reach
 * onClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class ETestDetailActivity$8
    implements View.OnClickListener
{
    final ETestDetailActivity val$activity;

    static
    {
        fixHelper.fixfunc(new int[]{2981, 1});
    }

    ETestDetailActivity$8(ETestDetailActivity activity)
    {
        this.val$activity = activity;
    }

    @Override
    public native void onClick(View view);
}
