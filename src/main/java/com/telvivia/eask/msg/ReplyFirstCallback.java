/*
 * A JsonCallback for ReplyMsgFragment, built the same way as ReplyCallback. The fragment is fixed
 * at construction, and the handling of responses and errors is declared native.
 */
package com.telvivia.eask.msg;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class ReplyFirstCallback extends JsonCallback {
    final ReplyMsgFragment fragment;

    static {
        // The static initializer calls fixHelper.fixfunc once, when the class loads, so the call
        // happens before any native method on this class can run.
        fixHelper.fixfunc(new int[]{6132, 6133, 6134});
    }

    ReplyFirstCallback(ReplyMsgFragment fragment){
        this.fragment=fragment;
    }

    public native void handleResponse(JSONObject response, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);

}
