/*
 * Runnable holding the task that created it, so its native run can reach that task's dialog, title
 * and content.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class DiscoverDetailActivity$9$1
        implements Runnable
{
    static
    {
        fixHelper.fixfunc(new int[]{5515, 1});
    }

    @Override
    public native void run();


    DiscoverDetailActivity$9$1(DiscoverDetailActivity$9 task)
    {
        this.task = task;
    }

    final DiscoverDetailActivity$9 task;
}
