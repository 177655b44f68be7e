/*
 * Text watcher holding the activity, with all three TextWatcher hooks native.
 */
package com.telvivia.eask.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.ali.fixHelper;

class ETestDetailActivity$20 implements TextWatcher {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{3314, 3315, 3316});
    }

    ETestDetailActivity$20(ETestDetailActivity activity) {
        val$activity = activity;
    }

    /**
     * Android calls beforeTextChanged, then onTextChanged, then afterTextChanged for each edit.
     * Changing the Editable here runs all three again, so an edit made here re-enters this
     * watcher.
     */
    @Override
    public native void afterTextChanged(Editable editable);

    @Override
    public native void beforeTextChanged(CharSequence text, int start, int count, int after);

    @Override
    public native void onTextChanged(CharSequence text, int start, int before, int count);
}
