/*
 * ButterKnife ViewBinder for MyReplyArticleActivity. The typed bind and unbind take the activity
 * as T, and the Object overloads implement the ButterKnife.ViewBinder interface.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class MyReplyArticleActivity$$ViewBinder<T extends MyReplyArticleActivity> implements ButterKnife.ViewBinder {
    static {
        fixHelper.fixfunc(new int[]{2677, 2678, 2679, 2680});
    }

    public native void bind(ButterKnife.Finder finder, T target, Object source);

    /**
     * ButterKnife calls this overload, with the target passed untyped.
     */
    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);

    public native void unbind(T target);

    @Override
    public native void unbind(Object target);
}
