/*
 * Runnable holding a reference to the outer $17 callback; the dialog and activity it can act on
 * are that callback's fields.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class ETestDetailActivity$17$4 implements Runnable {
    final ETestDetailActivity$17 val$outer;

    static {
        fixHelper.fixfunc(new int[]{142, 1});
    }

    ETestDetailActivity$17$4(ETestDetailActivity$17 outer) {
        val$outer = outer;
    }

    @Override
    public native void run();
}
