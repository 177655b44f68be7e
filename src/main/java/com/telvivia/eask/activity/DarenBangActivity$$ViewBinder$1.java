/*
 * Click listener holding the view binder and the DarenBangActivity it serves; its ButterKnife
 * DebouncingOnClickListener base drops rapid repeat clicks and passes the rest to doClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DarenBangActivity$$ViewBinder$1 extends DebouncingOnClickListener {
  final DarenBangActivity$$ViewBinder binder;

  final DarenBangActivity activity;

  static {
    fixHelper.fixfunc(new int[]{7944, 1});
  }

  DarenBangActivity$$ViewBinder$1(DarenBangActivity$$ViewBinder param1, DarenBangActivity param2) {
    super();
    binder = param1;
    activity = param2;
  }

  @Override
  public native void doClick(View param1);
}
