/*
 * Performs ButterKnife binding and unbinding for a RateHelpActivity. The Object-typed overloads
 * fulfil ButterKnife.ViewBinder, and the others accept the target as T.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class RateHelpActivity$$ViewBinder<T extends RateHelpActivity> implements ButterKnife.ViewBinder {
    static{fixHelper.fixfunc(new int[]{5357, 5358, 5359, 5360});}
    
    
    public native void bind(ButterKnife.Finder finder, T target, Object source);
    
    
    @Override
    public native void bind(ButterKnife.Finder finder, Object target, Object source);
    
    
    public native void unbind(T target);
    
    
    @Override
    public native void unbind(Object target);
}
