/*
 * Second click listener of the DarenBangActivity binder, built like the first: it keeps the binder
 * and activity, and its debouncing base sends only non-repeated clicks to doClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DarenBangActivity$$ViewBinder$2 extends DebouncingOnClickListener {
  final DarenBangActivity$$ViewBinder binder;

  final DarenBangActivity activity;

  static {
    fixHelper.fixfunc(new int[]{7865, 1});
  }

  DarenBangActivity$$ViewBinder$2(DarenBangActivity$$ViewBinder param1, DarenBangActivity param2) {
    super();
    binder = param1;
    activity = param2;
  }

  @Override
  public native void doClick(View param1);
}
