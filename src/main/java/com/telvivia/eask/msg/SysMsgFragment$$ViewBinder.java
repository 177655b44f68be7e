/*
 * A ButterKnife ViewBinder for SysMsgFragment. It pairs T-typed bind and unbind with Object-typed
 * overrides that meet the raw interface, and all four are native.
 */
package com.telvivia.eask.msg;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class SysMsgFragment$$ViewBinder<T extends SysMsgFragment> implements ButterKnife.ViewBinder {
    static {
        // Class loading runs this fixHelper.fixfunc call once, before any binding takes place.
        fixHelper.fixfunc(new int[]{7893, 7894, 7895, 7896});
    }

    public native void bind(ButterKnife.Finder finder, T target, Object source);

    public native void unbind(T target);

    @Override
    public native void unbind(Object x0);

    @Override
    public native void bind(ButterKnife.Finder x0, Object x1, Object x2);
}
