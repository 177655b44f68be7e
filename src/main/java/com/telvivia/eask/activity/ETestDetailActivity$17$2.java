/*
 * Runnable whose only state is the outer $17 callback; the activity and dialog are reached through
 * that callback's fields.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$17$2 implements Runnable {
    final ETestDetailActivity$17 val$outer;

    static {
        fixHelper.fixfunc(new int[]{179, 1});
    }

    ETestDetailActivity$17$2(ETestDetailActivity$17 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
