/*
 * Undebounced click listener keeping one DiscoverDetailActivity; its native onClick runs for each
 * delivered click.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class DiscoverDetailActivity$3 implements View.OnClickListener {
    static {
        fixHelper.fixfunc(new int[]{8404, 1});
    }

    @Override
    public native void onClick(View view);

    DiscoverDetailActivity$3(DiscoverDetailActivity activity) {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
