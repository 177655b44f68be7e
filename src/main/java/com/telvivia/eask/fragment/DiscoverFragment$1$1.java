/*
 * Click listener that keeps a DiscoverFragment$1 instance and an int index, both final, so its
 * native onClick can act on that instance for that index.
 */
package com.telvivia.eask.fragment;

import android.view.View;

import com.ali.fixHelper;

class DiscoverFragment$1$1 implements View.OnClickListener {
    final DiscoverFragment$1 val$adapter;
    final int val$index;

    static {
        fixHelper.fixfunc(new int[]{1242, 1});
    }

    DiscoverFragment$1$1(DiscoverFragment$1 adapter, int index) {
        this.val$adapter = adapter;
        this.val$index = index;
    }

    @Override
    public native void onClick(View v);
}
