/*
 * Second JSON callback for MyReplyArticleActivity, built the same way as $2. It holds only the
 * activity, which it reaches through this$0 when the request's outcome arrives.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class MyReplyArticleActivity$3 extends JsonCallback {
    final MyReplyArticleActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{7683, 7684, 7685});
    }

    MyReplyArticleActivity$3(MyReplyArticleActivity this$0) {
        this.this$0 = this$0;
    }

    public native void a(JSONObject resp, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
