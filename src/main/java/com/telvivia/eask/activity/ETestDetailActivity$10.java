/*
 * Runnable that holds the activity; while it waits in a Handler queue it keeps the activity
 * reachable, even after onDestroy, until it runs.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$10
    implements Runnable
{
    final ETestDetailActivity val$activity;

    static
    {
        fixHelper.fixfunc(new int[]{2111, 1});
    }

    ETestDetailActivity$10(ETestDetailActivity activity)
    {
        this.val$activity = activity;
    }

    @Override
    public native void run();
}
