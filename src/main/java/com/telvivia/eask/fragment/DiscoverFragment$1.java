/*
 * Adapter that extends a class from the MagicIndicator library and is tied to one
 * DiscoverFragment. It computes a tab width once in its constructor, and its three native
 * overrides can then use that width.
 */
package com.telvivia.eask.fragment;

import android.content.Context;

import com.ali.fixHelper;
import com.telvivia.eask.util.DensityUtil;

import net.lucode.hackware.magicindicator.b.a.a.c;
import net.lucode.hackware.magicindicator.b.a.a.d;

class DiscoverFragment$1 extends net.lucode.hackware.magicindicator.b.a.a.a_2 {
    final DiscoverFragment val$fragment;
    int tabWidth;

    static {
        fixHelper.fixfunc(new int[]{4887, 4888, 4889});
    }

    DiscoverFragment$1(DiscoverFragment fragment) {
        super();
        val$fragment = fragment;
        // A fifth of the screen width, matching the five tabTitles. A width of 1080 gives 216, and
        // integer division drops any remainder, so 1084 also gives 216.
        tabWidth = DensityUtil.getScreenWidth(val$fragment.getActivity()) / 5;
    }

    @Override
    public native int a();

    @Override
    public native c a(Context context);

    @Override
    public native d a(Context context, int index);
}
