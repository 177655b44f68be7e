/*
 * JSON request callback bound to one DiscoverSubFragment that also captures a page number when it
 * is built. Its native onResponse, onError and a(JSONObject, int) can therefore read the page this
 * callback was created for.
 */
package com.telvivia.eask.discover;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverSubFragment$4 extends JsonCallback {
    final DiscoverSubFragment val$fragment;
    final int val$page;

    static {
        fixHelper.fixfunc(new int[]{4011, 4012, 4013});
    }

    DiscoverSubFragment$4(DiscoverSubFragment fragment, int page) {
        super();
        val$fragment = fragment;
        // Both fields are final, so the page stays the value passed in even if the fragment's own
        // page counter moves on.
        val$page = page;
    }

    public native void a(JSONObject response, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
