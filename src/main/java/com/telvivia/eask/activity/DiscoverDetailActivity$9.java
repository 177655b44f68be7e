/*
 * Runnable that captures a ProgressDialog plus a title string and a content string, the same
 * parameter types as the activity's showSendResult, for its native run. Three nested Runnable
 * classes keep a reference back to it.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import com.ali.fixHelper;

class DiscoverDetailActivity$9
        implements Runnable
{
    static
    {
        fixHelper.fixfunc(new int[]{8226, 1});
    }

    @Override
    public native void run();


    DiscoverDetailActivity$9(DiscoverDetailActivity activity, ProgressDialog dialog, String title, String content)
    {
        this.activity = activity;
        this.val$dialog = dialog;
        this.val$title = title;
        this.val$content = content;
    }

    final DiscoverDetailActivity activity;
    final ProgressDialog val$dialog;
    final String val$title;
    final String val$content;
}
