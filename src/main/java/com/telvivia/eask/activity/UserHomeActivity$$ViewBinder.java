/*
 * Handles ButterKnife binding and unbinding for a UserHomeActivity. The Object overloads implement
 * ButterKnife.ViewBinder, and the typed pair takes the target as T.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class UserHomeActivity$$ViewBinder<T extends UserHomeActivity> implements ButterKnife.ViewBinder {
    static{fixHelper.fixfunc(new int[]{6669, 6670, 6671, 6672});}
    
    
    public native void bind(ButterKnife.Finder finder, T target, Object source);
    
    
    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);
    
    
    public native void unbind(T target);
    
    
    @Override
    public native void unbind(Object target);
}
