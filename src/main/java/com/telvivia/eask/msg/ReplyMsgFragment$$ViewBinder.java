/*
 * A ButterKnife ViewBinder for ReplyMsgFragment and its subclasses. The typed bind and unbind take
 * T, while the Object-typed overrides satisfy the raw interface; every method is native.
 */
package com.telvivia.eask.msg;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class ReplyMsgFragment$$ViewBinder<T extends ReplyMsgFragment> implements ButterKnife.ViewBinder {
    static {
        // Class loading runs this fixHelper.fixfunc call once, before bind or unbind is used.
        fixHelper.fixfunc(new int[]{3182, 3183, 3184, 3185});
    }

    public native void bind(ButterKnife.Finder finder, T target, Object source);

    public native void unbind(T target);

    @Override
    public native void unbind(Object x0);

    @Override
    public native void bind(ButterKnife.Finder x0, Object x1, Object x2);
}
