/*
 * An EndlessScrollListener for SysMsgFragment. It hands the layout manager to its superclass and
 * keeps the fragment, and its onLoadMore is native.
 */
package com.telvivia.eask.msg;

import android.support.v7.widget.LinearLayoutManager;

import com.ali.fixHelper;
import com.telvivia.eask.swipelayoutcontrol.EndlessScrollListener;

class SysScrollListener extends EndlessScrollListener{
    final SysMsgFragment fragment;

    static {
        fixHelper.fixfunc(new int[]{8302, 1});
    }

    SysScrollListener(SysMsgFragment fragment, LinearLayoutManager lm){
        // Java requires the super call before any field assignment, so EndlessScrollListener
        // receives the layout manager first.
        super(lm);
        this.fragment=fragment;
    }

    @Override
    public native void onLoadMore();
}
