/*
 * Second click listener of the DarenBangHelpActivity binder, built like the first: it keeps the
 * binder and the activity, and its debouncing base passes only non-repeated clicks to doClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DarenBangHelpActivity$$ViewBinder$2 extends DebouncingOnClickListener {
  final DarenBangHelpActivity$$ViewBinder binder;

  final DarenBangHelpActivity activity;

  static {
    fixHelper.fixfunc(new int[]{4789, 1});
  }

  DarenBangHelpActivity$$ViewBinder$2(DarenBangHelpActivity$$ViewBinder param1, DarenBangHelpActivity param2) {
    super();
    binder = param1;
    activity = param2;
  }

  @Override
  public native void doClick(View param1);
}
