/*
 * Runnable that keeps the $17 callback it was created from, giving it the same activity and
 * ProgressDialog instances that callback captured.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$17$3 implements Runnable {
    final ETestDetailActivity$17 val$outer;

    static {
        fixHelper.fixfunc(new int[]{165, 1});
    }

    ETestDetailActivity$17$3(ETestDetailActivity$17 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
