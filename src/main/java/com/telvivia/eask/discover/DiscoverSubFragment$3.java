/*
 * JSON request callback bound to one DiscoverSubFragment, shaped like DiscoverSubFragment$2. It
 * has native onResponse and onError overrides of JsonCallback, plus a(JSONObject, int), which
 * takes a JSONObject and the request id.
 */
package com.telvivia.eask.discover;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverSubFragment$3 extends JsonCallback {
    final DiscoverSubFragment val$fragment;

    static {
        fixHelper.fixfunc(new int[]{4266, 4267, 4268});
    }

    DiscoverSubFragment$3(DiscoverSubFragment fragment) {
        super();
        val$fragment = fragment;
    }

    public native void a(JSONObject response, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
