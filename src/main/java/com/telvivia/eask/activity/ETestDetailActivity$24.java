/*
 * Runnable that holds the activity in a final field; if posted and still pending, it keeps the
 * activity reachable after onDestroy.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$24 implements Runnable {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{3467, 1});
    }

    ETestDetailActivity$24(ETestDetailActivity activity) {
        val$activity = activity;
    }

    @Override
    public native void run();
}
