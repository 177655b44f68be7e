/*
 * Undebounced click listener holding one DiscoverDetailActivity; each click the view reports goes
 * straight to its native onClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class DiscoverDetailActivity$16 implements View.OnClickListener
{
    static
    {
        fixHelper.fixfunc(new int[]{5553, 1});
    }

    @Override
    public native void onClick(View view);


    DiscoverDetailActivity$16(DiscoverDetailActivity activity)
    {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
