/*
 * ButterKnife view binder for DiscoverSubFragment, with bind and unbind each given twice: a typed
 * overload and the Object overload that ButterKnife.ViewBinder requires. All four are native, and
 * their ids go to fixHelper.fixfunc when the class loads.
 */
package com.telvivia.eask.discover;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class DiscoverSubFragment$$ViewBinder<T extends DiscoverSubFragment> implements ButterKnife.ViewBinder {
    static {
        fixHelper.fixfunc(new int[]{6193, 6194, 6195, 6196});
    }

    public native void bind(ButterKnife.Finder finder, T target, Object source);

    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);

    public native void unbind(T target);

    @Override
    public native void unbind(Object target);
}
