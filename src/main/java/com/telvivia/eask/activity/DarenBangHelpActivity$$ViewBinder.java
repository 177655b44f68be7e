/*
 * ButterKnife view binder for DarenBangHelpActivity or any subclass T; bind and unbind each have
 * an Object-typed interface version and an overload typed to T.
 */
package com.telvivia.eask.activity;

import butterknife.ButterKnife;

import com.ali.fixHelper;

public class DarenBangHelpActivity$$ViewBinder<T extends DarenBangHelpActivity> implements ButterKnife.ViewBinder {
  static {
    fixHelper.fixfunc(new int[]{1079, 1080, 1081, 1082});
  }

  public native void bind(ButterKnife.Finder param1, T param2, Object param3);

  @Override
  public native void bind(ButterKnife.Finder param1, Object param2, Object param3);

  public native void unbind(T param1);

  @Override
  public native void unbind(Object param1);
}
