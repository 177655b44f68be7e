/*
 * JsonCallback for a DarenBangHelpActivity request, keeping the activity so results can reach it.
 * onError receives the OkHttp Call, the exception and an int; onResponse takes an Object,
 * handleResult a JSONObject.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DarenBangHelpActivity$1 extends JsonCallback {
  final DarenBangHelpActivity activity;

  static {
    fixHelper.fixfunc(new int[]{5528, 5529, 5530});
  }

  DarenBangHelpActivity$1(DarenBangHelpActivity param1) {
    super();
    activity = param1;
  }

  @Override
  public native void onError(Call param1, Exception param2, int param3);

  public native void handleResult(JSONObject param1, int param2);

  @Override
  public native void onResponse(Object param1, int param2);
}
