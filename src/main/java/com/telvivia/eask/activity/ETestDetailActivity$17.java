/*
 * JSON callback that keeps the activity and the ProgressDialog instance its creator passed in,
 * with native error and response handlers. Four runnables, $17$1 to $17$4, take it as their outer
 * reference to reach those fields.
 */
package com.telvivia.eask.activity;

import android.app.ProgressDialog;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class ETestDetailActivity$17 extends JsonCallback {
    final ETestDetailActivity val$activity;
    final ProgressDialog val$dialog;

    static {
        fixHelper.fixfunc(new int[]{4067, 4068, 4069});
    }

    ETestDetailActivity$17(ETestDetailActivity activity, ProgressDialog dialog) {
        super();
        val$activity = activity;
        val$dialog = dialog;
    }

    public native void a(JSONObject json, int id);

    /**
     * This is the failure path; it receives the okhttp Call and the exception, and id matches the
     * id onResponse would receive.
     */
    @Override
    public native void onError(Call call, Exception exception, int id);

    @Override
    public native void onResponse(Object response, int id);
}
