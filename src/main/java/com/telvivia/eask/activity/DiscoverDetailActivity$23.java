/*
 * TextWatcher for one DiscoverDetailActivity. Android calls beforeTextChanged, onTextChanged and
 * afterTextChanged in that order for each edit of the watched text.
 */
package com.telvivia.eask.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.ali.fixHelper;

class DiscoverDetailActivity$23
        implements TextWatcher
{
    static
    {
        fixHelper.fixfunc(new int[]{6306, 6307, 6308});
    }

    /**
     * The Editable may be changed here, but doing so calls this watcher again, so any edit must
     * avoid looping.
     */
    @Override
    public native void afterTextChanged(Editable editable);

    @Override
    public native void beforeTextChanged(CharSequence text, int start, int count, int after);

    @Override
    public native void onTextChanged(CharSequence text, int start, int before, int count);

    DiscoverDetailActivity$23(DiscoverDetailActivity activity)
    {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
