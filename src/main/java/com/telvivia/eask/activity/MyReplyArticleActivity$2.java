/*
 * JSON response callback for a request sent by MyReplyArticleActivity. Besides the activity it
 * keeps no state, so onResponse, onError and a work only from the response, the request id and the
 * activity's fields.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class MyReplyArticleActivity$2 extends JsonCallback {
    final MyReplyArticleActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{7728, 7729, 7730});
    }

    MyReplyArticleActivity$2(MyReplyArticleActivity this$0) {
        this.this$0 = this$0;
    }

    public native void a(JSONObject resp, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
