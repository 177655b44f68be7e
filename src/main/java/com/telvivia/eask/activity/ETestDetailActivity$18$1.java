/*
 * Runnable that holds the $18 upload callback it came from, and through it reaches the file, list,
 * index, dialog and strings.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$18$1 implements Runnable {
    final ETestDetailActivity$18 val$outer;

    static {
        fixHelper.fixfunc(new int[]{5625, 1});
    }

    ETestDetailActivity$18$1(ETestDetailActivity$18 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
