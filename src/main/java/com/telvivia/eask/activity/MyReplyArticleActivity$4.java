/*
 * Runnable holding one MyReplyArticleActivity through this$0, for work posted to a Handler or
 * called directly.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class MyReplyArticleActivity$4 implements Runnable {
    final MyReplyArticleActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{7619, 1});
    }

    MyReplyArticleActivity$4(MyReplyArticleActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public native void run();
}
