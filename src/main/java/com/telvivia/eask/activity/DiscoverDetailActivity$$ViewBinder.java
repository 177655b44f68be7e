/*
 * Implements ButterKnife's ViewBinder for DiscoverDetailActivity and its subclasses. ButterKnife
 * calls bind with a Finder and a source object, and calls unbind on release; both are native.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class DiscoverDetailActivity$$ViewBinder<T extends DiscoverDetailActivity> implements ButterKnife.ViewBinder<T> {
    static {
        fixHelper.fixfunc(new int[]{1181, 1182, 1183, 1184});
    }

    @Override
    public native void bind(final ButterKnife.Finder finder, final T target, Object source);

    @Override
    public native void unbind(T target);
}
