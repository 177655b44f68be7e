/*
 * Runnable that holds the activity and the ProgressDialog its creator passed in, both final; while
 * queued, it keeps both reachable until it runs.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import com.ali.fixHelper;

class ETestDetailActivity$16 implements Runnable {
    final ETestDetailActivity val$activity;
    final ProgressDialog val$dialog;

    static {
        fixHelper.fixfunc(new int[]{4117, 1});
    }

    ETestDetailActivity$16(ETestDetailActivity activity, ProgressDialog dialog) {
        val$activity = activity;
        val$dialog = dialog;
    }

    @Override
    public native void run();
}
