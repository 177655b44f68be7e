/*
 * JSON response callback for a request made by DiscoverCommentDetailActivity. It keeps the boolean
 * val$refresh it was created with, so its handlers can tell which kind of call issued the request
 * when the response or error arrives.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverCommentDetailActivity$5 extends JsonCallback {
    final DiscoverCommentDetailActivity this$0;
    /**
     * Fixed per request, so overlapping requests each keep their own flag.
     */
    final boolean val$refresh;

    static {
        fixHelper.fixfunc(new int[]{594, 595, 596});
    }

    DiscoverCommentDetailActivity$5(DiscoverCommentDetailActivity this$0, boolean refresh) {
        this.this$0 = this$0;
        this.val$refresh = refresh;
    }

    public native void a(JSONObject resp, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
