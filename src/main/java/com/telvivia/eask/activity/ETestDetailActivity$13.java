/*
 * Runnable that holds the activity in a final field; a pending post keeps that activity reachable
 * until the runnable runs or is removed.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$13 implements Runnable {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{2168, 1});
    }

    ETestDetailActivity$13(ETestDetailActivity activity) {
        val$activity = activity;
    }

    @Override
    public native void run();
}
