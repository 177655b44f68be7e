/*
 * Click listener that copies a string and an index into final fields beside the activity, so both
 * values are fixed when the listener is built.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class DarenBangActivity$6 implements View.OnClickListener {
  final DarenBangActivity activity;

  final String text;

  final int index;

  static {
    fixHelper.fixfunc(new int[]{4890, 1});
  }

  DarenBangActivity$6(DarenBangActivity param1, String param2, int param3) {
    super();
    activity = param1;
    text = param2;
    index = param3;
  }

  @Override
  public native void onClick(View param1);
}
