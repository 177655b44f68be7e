/*
 * JSON response callback for a request from DiscoverCommentDetailActivity that carries no state
 * besides the activity. onResponse and onError receive the outcome together with the request id.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverCommentDetailActivity$7 extends JsonCallback {
    final DiscoverCommentDetailActivity this$0;

    static {
        fixHelper.fixfunc(new int[]{878, 879, 880});
    }

    DiscoverCommentDetailActivity$7(DiscoverCommentDetailActivity this$0) {
        this.this$0 = this$0;
    }

    public native void a(JSONObject resp, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
