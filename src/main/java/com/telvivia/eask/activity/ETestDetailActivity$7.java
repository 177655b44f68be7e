/*
 * Click listener keeping the activity in a final field; without a debouncing base, every tap on
 * its view calls onClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class ETestDetailActivity$7 implements View.OnClickListener {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{3038, 1});
    }

    ETestDetailActivity$7(ETestDetailActivity activity) {
        val$activity = activity;
    }

    @Override
    public native void onClick(View view);
}
