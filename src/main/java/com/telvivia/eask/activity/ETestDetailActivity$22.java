/*
 * JSON request callback that keeps the activity in a final field; its error, response and extra
 * handler are all native.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class ETestDetailActivity$22 extends JsonCallback {
    final ETestDetailActivity val$activity;

    static {
        fixHelper.fixfunc(new int[]{3368, 3369, 3370});
    }

    ETestDetailActivity$22(ETestDetailActivity activity) {
        super();
        val$activity = activity;
    }

    public native void a(JSONObject json, int id);

    /**
     * This receives the okhttp Call and the exception when the request fails; id identifies the
     * request, as in onResponse.
     */
    @Override
    public native void onError(Call call, Exception exception, int id);

    @Override
    public native void onResponse(Object response, int id);
}
