/*
 * Runnable that holds the $17 callback it came from, and through it reaches that callback's
 * activity and ProgressDialog.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$17$1 implements Runnable {
    final ETestDetailActivity$17 val$outer;

    static {
        fixHelper.fixfunc(new int[]{6, 1});
    }

    ETestDetailActivity$17$1(ETestDetailActivity$17 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
