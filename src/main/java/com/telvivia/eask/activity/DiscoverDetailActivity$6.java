/*
 * Runnable that keeps one DiscoverDetailActivity for its native run method; fixHelper.fixfunc runs
 * once at class initialization.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverDetailActivity$6
        implements Runnable
{
    static
    {
        fixHelper.fixfunc(new int[]{8388, 1});
    }

    @Override
    public native void run();


    DiscoverDetailActivity$6(DiscoverDetailActivity activity)
    {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
