/*
 * An EndlessScrollListener for ReplyMsgFragment. It passes the layout manager to the superclass
 * and keeps the fragment, while onLoadMore is native.
 */
package com.telvivia.eask.msg;

import android.support.v7.widget.LinearLayoutManager;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class ReplyScrollListener extends EndlessScrollListener{
    final ReplyMsgFragment fragment;

    static {
        fixHelper.fixfunc(new int[]{6259, 1});
    }

    ReplyScrollListener(ReplyMsgFragment fragment, LinearLayoutManager lm){
        // Java requires the super call to come first, so the layout manager reaches
        // EndlessScrollListener before the fragment field is set.
        super(lm);
        this.fragment=fragment;
    }

    @Override
    public native void onLoadMore();
}
