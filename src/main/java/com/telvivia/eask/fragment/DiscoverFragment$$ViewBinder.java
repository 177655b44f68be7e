/*
 * ButterKnife view binder for DiscoverFragment, with bind and unbind each given twice: a typed
 * overload and the Object overload that ButterKnife.ViewBinder requires. All four are native, and
 * their ids go to fixHelper.fixfunc when the class loads.
 */
package com.telvivia.eask.fragment;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class DiscoverFragment$$ViewBinder<T extends DiscoverFragment> implements ButterKnife.ViewBinder {
    static {
        fixHelper.fixfunc(new int[]{4043, 4044, 4045, 4046});
    }

    public native void bind(ButterKnife.Finder finder, T target, Object source);

    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);

    public native void unbind(T target);

    @Override
    public native void unbind(Object target);
}
