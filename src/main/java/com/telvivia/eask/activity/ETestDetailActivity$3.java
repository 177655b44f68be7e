/*
 * Plain click listener that holds the activity; it has no debounce, so rapid taps each reach
 * onClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class ETestDetailActivity$3
    implements View.OnClickListener
{
    final ETestDetailActivity val$activity;

    static
    {
        fixHelper.fixfunc(new int[]{1131, 1});
    }

    ETestDetailActivity$3(ETestDetailActivity activity)
    {
        this.val$activity = activity;
    }

    @Override
    public native void onClick(View view);
}
