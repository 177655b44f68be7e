/*
 * JSON response callback for a request sent by DiscoverCommentDetailActivity. The content string
 * given at construction stays available in val$content to onResponse, onError and a after the
 * request returns, even if the input changes meanwhile.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverCommentDetailActivity$6 extends JsonCallback {
    final DiscoverCommentDetailActivity this$0;
    final String val$content;

    static {
        fixHelper.fixfunc(new int[]{555, 556, 557});
    }

    DiscoverCommentDetailActivity$6(DiscoverCommentDetailActivity this$0, String str) {
        this.this$0 = this$0;
        this.val$content = str;
    }

    /**
     * Declared in addition to the JsonCallback overrides.
     */
    public native void a(JSONObject resp, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
