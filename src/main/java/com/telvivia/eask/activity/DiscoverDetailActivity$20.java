/*
 * JsonCallback created with one DiscoverDetailActivity; its native onResponse, onSuccess and
 * onError receive the request id along with the parsed object, the JSON result or the failed Call
 * and exception.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverDetailActivity$20 extends JsonCallback {
    static {
        fixHelper.fixfunc(new int[]{6292, 6293, 6294});
    }

    public native void onSuccess(JSONObject response, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);

    DiscoverDetailActivity$20(DiscoverDetailActivity activity) {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
