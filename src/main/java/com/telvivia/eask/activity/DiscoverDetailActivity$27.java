/*
 * Runnable holding one DiscoverDetailActivity for its native run; fixHelper.fixfunc runs at class
 * initialization.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverDetailActivity$27
        implements Runnable
{
    static
    {
        fixHelper.fixfunc(new int[]{4342, 1});
    }

    @Override
    public native void run();


    DiscoverDetailActivity$27(DiscoverDetailActivity activity)
    {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
