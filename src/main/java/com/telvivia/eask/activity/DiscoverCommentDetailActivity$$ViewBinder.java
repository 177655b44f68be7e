/*
 * ButterKnife ViewBinder for DiscoverCommentDetailActivity. The typed bind and unbind take the
 * activity as T. The Object overloads meet the ButterKnife.ViewBinder interface, which hands over
 * the target untyped.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class DiscoverCommentDetailActivity$$ViewBinder<T extends DiscoverCommentDetailActivity>
        implements ButterKnife.ViewBinder {
    static {
        fixHelper.fixfunc(new int[]{3588, 3589, 3590, 3591});
    }

    public native void bind(ButterKnife.Finder finder, T target, Object source);

    /**
     * Entry point ButterKnife uses, with the target passed as Object.
     */
    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);

    public native void unbind(T target);

    @Override
    public native void unbind(Object target);
}
