/*
 * JSON callback tied to the activity, with native onError and onResponse handlers and one extra
 * native method.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class ETestDetailActivity$14 extends JsonCallback {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{4040, 4041, 4042});
    }

    ETestDetailActivity$14(ETestDetailActivity activity) {
        super();
        val$activity = activity;
    }

    public native void a(JSONObject json, int id);

    /**
     * This is the failure path; it receives the okhttp Call and the exception, and id is the same
     * request id that onResponse would receive.
     */
    @Override
    public native void onError(Call call, Exception exception, int id);

    @Override
    public native void onResponse(Object response, int id);
}
