/*
 * Click listener that captures the activity, a string and an index when built, so each instance
 * answers clicks with its own fixed pair.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class DarenBangActivity$10 implements View.OnClickListener {
  final DarenBangActivity activity;

  final String text;

  final int index;

  static {
    fixHelper.fixfunc(new int[]{7290, 1});
  }

  DarenBangActivity$10(DarenBangActivity param1, String param2, int param3) {
    super();
    activity = param1;
    text = param2;
    index = param3;
  }

  @Override
  public native void onClick(View param1);
}
