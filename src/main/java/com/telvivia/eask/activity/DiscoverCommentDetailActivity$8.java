/*
 * TextWatcher for DiscoverCommentDetailActivity. For each edit to the watched text, Android calls
 * beforeTextChanged, onTextChanged and then afterTextChanged, and every handler can reach the
 * activity through this$0.
 */
package com.telvivia.eask.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.ali.fixHelper;

class DiscoverCommentDetailActivity$8 implements TextWatcher {
    final DiscoverCommentDetailActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{853, 854, 855});
    }

    DiscoverCommentDetailActivity$8(DiscoverCommentDetailActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public native void afterTextChanged(Editable s);

    @Override
    public native void beforeTextChanged(CharSequence s, int start, int count, int after);

    @Override
    public native void onTextChanged(CharSequence s, int start, int before, int count);
}
