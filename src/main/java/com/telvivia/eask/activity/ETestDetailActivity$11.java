/*
 * Runnable that holds a final reference to the activity; if posted and still pending, it keeps
 * that activity alive until it runs or is removed.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$11
    implements Runnable
{
    final ETestDetailActivity val$activity;

    static
    {
        fixHelper.fixfunc(new int[]{2086, 1});
    }

    ETestDetailActivity$11(ETestDetailActivity activity)
    {
        this.val$activity = activity;
    }

    @Override
    public native void run();
}
