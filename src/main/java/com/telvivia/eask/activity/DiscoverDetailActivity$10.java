/*
 * Runnable that keeps the activity and one ProgressDialog, both captured at construction, for its
 * native run method; fixHelper.fixfunc runs at class initialization.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import com.ali.fixHelper;

class DiscoverDetailActivity$10 implements Runnable {
    static {
        fixHelper.fixfunc(new int[]{3100, 1});
    }

    @Override
    public native void run();

    DiscoverDetailActivity$10(DiscoverDetailActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.val$dialog = dialog;
    }

    final DiscoverDetailActivity activity;
    final ProgressDialog val$dialog;
}
