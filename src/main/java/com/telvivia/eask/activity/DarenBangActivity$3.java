/*
 * JsonCallback for a DarenBangActivity request that keeps the activity so results can reach it.
 * onError gets the OkHttp Call, the exception and an int; onResponse takes an Object, handleResult
 * a JSONObject.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DarenBangActivity$3 extends JsonCallback {
  final DarenBangActivity activity;

  static {
    fixHelper.fixfunc(new int[]{4868, 4869, 4870});
  }

  DarenBangActivity$3(DarenBangActivity param1) {
    super();
    activity = param1;
  }

  @Override
  public native void onError(Call param1, Exception param2, int param3);

  public native void handleResult(JSONObject param1, int param2);

  @Override
  public native void onResponse(Object param1, int param2);
}
