/*
 * Popup dismiss listener holding the activity; onDismiss runs after the popup closes, whether it
 * was dismissed in code or by the user.
 */
package com.telvivia.eask.activity;

import android.widget.PopupWindow;

import com.ali.fixHelper;

class ETestDetailActivity$9 implements PopupWindow.OnDismissListener {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{2935, 1});
    }

    ETestDetailActivity$9(ETestDetailActivity activity) {
        val$activity = activity;
    }

    @Override
    public native void onDismiss();
}
