/*
 * JsonCallback for a DiscoverDetailActivity request that also carries a ProgressDialog, keeping
 * both so its native onResponse, onSuccess and onError can reach them. Four Runnable classes hold
 * a reference back to this callback.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class DiscoverDetailActivity$11 extends JsonCallback {
    static {
        fixHelper.fixfunc(new int[]{3067, 3068, 3069});
    }

    public native void onSuccess(JSONObject response, int id);

    /**
     * A failed request arrives here with the okhttp3 Call, the exception and the request id.
     */
    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);

    DiscoverDetailActivity$11(DiscoverDetailActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.val$dialog = dialog;
    }

    final DiscoverDetailActivity activity;
    final ProgressDialog val$dialog;
}
