/*
 * Plain click listener holding the activity; unlike the binder's listeners it has no debounce, so
 * each click reaches onClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class ETestDetailActivity$6
    implements View.OnClickListener
{
    final ETestDetailActivity val$activity;

    static
    {
        fixHelper.fixfunc(new int[]{1066, 1});
    }

    ETestDetailActivity$6(ETestDetailActivity activity)
    {
        this.val$activity = activity;
    }

    @Override
    public native void onClick(View view);
}
