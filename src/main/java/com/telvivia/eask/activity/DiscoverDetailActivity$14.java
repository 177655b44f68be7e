/*
 * JsonCallback for a DiscoverDetailActivity request whose onResponse and onSuccess are native,
 * while onError is an empty Java method.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverDetailActivity$14 extends JsonCallback {
    static {
        fixHelper.fixfunc(new int[]{5499, 5500});
    }

    public native void onSuccess(JSONObject response, int id);

    @Override
    public native void onResponse(Object response, int id);

    /**
     * Does nothing, so a failure reaching this callback changes no activity state and shows
     * nothing.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
    }

    DiscoverDetailActivity$14(DiscoverDetailActivity activity) {
        this.activity = activity;
    }

    final DiscoverDetailActivity activity;
}
