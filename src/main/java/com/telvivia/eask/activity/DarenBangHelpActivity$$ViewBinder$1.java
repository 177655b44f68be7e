/*
 * Click listener holding the view binder and the DarenBangHelpActivity it serves; its ButterKnife
 * DebouncingOnClickListener base ignores quick repeat clicks and sends the others on to doClick.
 */
package com.telvivia.eask.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.ali.fixHelper;

class DarenBangHelpActivity$$ViewBinder$1 extends DebouncingOnClickListener {
  final DarenBangHelpActivity$$ViewBinder binder;

  final DarenBangHelpActivity activity;

  static {
    fixHelper.fixfunc(new int[]{4765, 1});
  }

  DarenBangHelpActivity$$ViewBinder$1(DarenBangHelpActivity$$ViewBinder param1, DarenBangHelpActivity param2) {
    super();
    binder = param1;
    activity = param2;
  }

  @Override
  public native void doClick(View param1);
}
