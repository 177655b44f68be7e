/*
 * Click listener that keeps the activity together with a string and an index given at
 * construction, so separate instances stay independent of each other.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class DarenBangActivity$4 implements View.OnClickListener {
  final DarenBangActivity activity;

  final String text;

  final int index;

  static {
    fixHelper.fixfunc(new int[]{4805, 1});
  }

  DarenBangActivity$4(DarenBangActivity param1, String param2, int param3) {
    super();
    activity = param1;
    text = param2;
    index = param3;
  }

  @Override
  public native void onClick(View param1);
}
