/*
 * Popup dismiss listener holding the activity; PopupWindow calls onDismiss after the popup closes,
 * whether it was closed in code or by the user.
 */
package com.telvivia.eask.activity;

import android.widget.PopupWindow;

import com.ali.fixHelper;

class ETestDetailActivity$5
    implements PopupWindow.OnDismissListener
{
    final ETestDetailActivity val$activity;

    static
    {
        fixHelper.fixfunc(new int[]{1083, 1});
    }

    ETestDetailActivity$5(ETestDetailActivity activity)
    {
        this.val$activity = activity;
    }

    @Override
    public native void onDismiss();
}
