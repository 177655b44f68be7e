/*
 * Runnable that captures the activity, one ProgressDialog and two strings in final fields, so
 * every run sees the values it was built with. Three runnables, $15$1 to $15$3, take it as their
 * outer reference.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import com.ali.fixHelper;

class ETestDetailActivity$15 implements Runnable {
    final ETestDetailActivity val$activity;
    final ProgressDialog val$dialog;
    final String val$first;
    final String val$second;

    static {
        fixHelper.fixfunc(new int[]{4014, 1});
    }

    ETestDetailActivity$15(ETestDetailActivity activity, ProgressDialog dialog, String first, String second) {
        val$activity = activity;
        val$dialog = dialog;
        val$first = first;
        val$second = second;
    }

    @Override
    public native void run();
}
