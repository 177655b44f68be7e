/*
 * Binds and unbinds the views of a RichTextActivity for ButterKnife. Object-typed overloads meet
 * the ViewBinder interface, and the others take the target as T.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class RichTextActivity$$ViewBinder<T extends RichTextActivity> implements ButterKnife.ViewBinder {
    static{fixHelper.fixfunc(new int[]{6494, 6495, 6496, 6497});}
    
    
    public native void bind(ButterKnife.Finder finder, T target, Object source);
    
    
    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);
    
    
    public native void unbind(T target);
    
    
    @Override
    public native void unbind(Object target);
}
