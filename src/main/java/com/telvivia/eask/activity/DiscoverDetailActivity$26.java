/*
 * JsonCallback that records at creation whether the request was made while refreshing, so its
 * native onResponse, onSuccess and onError can branch on that flag. One Runnable class holds a
 * reference back to it.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverDetailActivity$26 extends JsonCallback {
    static {
        fixHelper.fixfunc(new int[]{4398, 4399, 4400});
    }

    public native void onSuccess(JSONObject response, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);

    DiscoverDetailActivity$26(DiscoverDetailActivity activity, boolean refreshing) {
        this.activity = activity;
        this.val$refreshing = refreshing;
    }

    final DiscoverDetailActivity activity;
    final boolean val$refreshing;
}
