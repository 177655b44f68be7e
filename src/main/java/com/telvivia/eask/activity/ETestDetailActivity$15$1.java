/*
 * Runnable that holds the $15 runnable that created it, and through it the activity, dialog and
 * strings that runnable captured.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$15$1 implements Runnable {
    final ETestDetailActivity$15 val$outer;

    static {
        fixHelper.fixfunc(new int[]{6361, 1});
    }

    ETestDetailActivity$15$1(ETestDetailActivity$15 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
