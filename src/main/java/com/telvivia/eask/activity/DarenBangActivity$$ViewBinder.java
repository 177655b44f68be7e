/*
 * ButterKnife view binder for DarenBangActivity or any subclass T; the Object-typed interface
 * methods bind and unbind each have an overload typed to T.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class DarenBangActivity$$ViewBinder<T extends DarenBangActivity> implements ButterKnife.ViewBinder {
  static {
    fixHelper.fixfunc(new int[]{4491, 4492, 4493, 4494});
  }

  public native void bind(ButterKnife.Finder param1, T param2, Object param3);

  @Override
  public native void bind(ButterKnife.Finder param1, Object param2, Object param3);

  public native void unbind(T param1);

  @Override
  public native void unbind(Object param1);
}
