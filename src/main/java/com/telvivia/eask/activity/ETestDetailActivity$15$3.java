/*
 * Runnable that keeps a reference to the outer $15 runnable, which gives it access to the
 * activity, dialog and two strings held there.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$15$3 implements Runnable {
    final ETestDetailActivity$15 val$outer;

    static {
        fixHelper.fixfunc(new int[]{6305, 1});
    }

    ETestDetailActivity$15$3(ETestDetailActivity$15 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
