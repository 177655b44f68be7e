/*
 * Binds and unbinds the views of a PublicUserActivity for ButterKnife, offering each operation
 * twice. The Object overloads satisfy the ButterKnife.ViewBinder interface, and the other two take
 * the target already typed as T.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class PublicUserActivity$$ViewBinder<T extends PublicUserActivity> implements ButterKnife.ViewBinder {
    static{fixHelper.fixfunc(new int[]{7007, 7008, 7009, 7010});}
    
    
    public native void bind(ButterKnife.Finder finder, T target, Object source);
    
    
    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);
    
    
    public native void unbind(T target);
    
    
    @Override
    public native void unbind(Object target);
}
