/*
 * Runnable whose only state is the outer $18 upload callback; everything else it uses is reached
 * through that callback's fields.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$18$2 implements Runnable {
    final ETestDetailActivity$18 val$outer;

    static {
        fixHelper.fixfunc(new int[]{5556, 1});
    }

    ETestDetailActivity$18$2(ETestDetailActivity$18 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
