/*
 * Click listener that stores an int type, a title, a description, a count and a position with the
 * activity when built; these final values stay fixed for the listener's lifetime, whatever its
 * creator changes later.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class DarenBangActivity$2 implements View.OnClickListener {
  final DarenBangActivity activity;

  final int type;

  final String title;

  final String desc;

  final int count;

  final int position;

  static {
    fixHelper.fixfunc(new int[]{5079, 1});
  }

  DarenBangActivity$2(DarenBangActivity param1, int param2, String param3, String param4, int param5, int param6) {
    super();
    activity = param1;
    type = param2;
    title = param3;
    desc = param4;
    count = param5;
    position = param6;
  }

  @Override
  public native void onClick(View param1);
}
