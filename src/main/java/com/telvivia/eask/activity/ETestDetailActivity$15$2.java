/*
 * Runnable whose only state is the $15 runnable it came from; it reaches that runnable's activity,
 * dialog and strings through it.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$15$2 implements Runnable {
    final ETestDetailActivity$15 val$outer;

    static {
        fixHelper.fixfunc(new int[]{6334, 1});
    }

    ETestDetailActivity$15$2(ETestDetailActivity$15 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
