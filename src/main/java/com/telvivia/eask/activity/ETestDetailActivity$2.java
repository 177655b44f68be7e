/*
 * Plain click listener holding the activity; unlike the binder's listeners it has no debounce, so
 * every click reaches onClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class ETestDetailActivity$2
    implements View.OnClickListener
{
    final ETestDetailActivity val$activity;

    static
    {
        fixHelper.fixfunc(new int[]{968, 1});
    }

    ETestDetailActivity$2(ETestDetailActivity activity)
    {
        this.val$activity = activity;
    }

    @Override
    public native void onClick(View view);
}
