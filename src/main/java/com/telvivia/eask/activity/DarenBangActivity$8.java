/*
 * Click listener that pairs the activity with a string and an index captured at construction;
 * neither value can change after the listener exists.
 */
package com.telvivia.eask.activity;

import android.view.View;

import com.ali.fixHelper;

class DarenBangActivity$8 implements View.OnClickListener {
  final DarenBangActivity activity;

  final String text;

  final int index;

  static {
    fixHelper.fixfunc(new int[]{5210, 1});
  }

  DarenBangActivity$8(DarenBangActivity param1, String param2, int param3) {
    super();
    activity = param1;
    text = param2;
    index = param3;
  }

  @Override
  public native void onClick(View param1);
}
