/*
 * ButterKnife binder for the detail activity. ButterKnife finds it by the activity's class name
 * plus $$ViewBinder, calls bind to fill the fields and calls unbind to release them.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class ETestDetailActivity$$ViewBinder<T extends ETestDetailActivity> implements ButterKnife.ViewBinder<T> {
    static {
        fixHelper.fixfunc(new int[]{3019, 3020, 3021, 3022});
    }

    public native void bind(ButterKnife.Finder finder, T target, Object source);

    public native void unbind(T target);
}
