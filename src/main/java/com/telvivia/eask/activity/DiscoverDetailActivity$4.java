/*
 * PopupWindow dismiss listener for one DiscoverDetailActivity; its native onDismiss runs after the
 * popup closes, whether by code or by an outside touch.
 */
package com.telvivia.eask.activity;

import android.widget.PopupWindow;

import com.ali.fixHelper;

class DiscoverDetailActivity$4 implements PopupWindow.OnDismissListener {
    static {
        fixHelper.fixfunc(new int[]{8429, 1});
    }

    @Override
    public native void onDismiss();

    DiscoverDetailActivity$4(DiscoverDetailActivity activity) {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
