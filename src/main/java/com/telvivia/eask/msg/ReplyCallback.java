/*
 * A JsonCallback tied to one ReplyMsgFragment, which it keeps in a final field. Its three callback
 * methods are declared native, so their bodies are not Java.
 */
package com.telvivia.eask.msg;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class ReplyCallback extends JsonCallback {
    final ReplyMsgFragment fragment;

    static {
        // Runs once when the class loads, before any instance exists, and hands fixHelper.fixfunc
        // this int array.
        fixHelper.fixfunc(new int[]{6123, 6124, 6125});
    }

    ReplyCallback(ReplyMsgFragment fragment){
        this.fragment=fragment;
    }
    public native void handleResponse(JSONObject response, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
