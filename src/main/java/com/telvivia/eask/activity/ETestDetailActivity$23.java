/*
 * JSON callback tied to the activity that also carries a refresh flag chosen by whoever created
 * it.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class ETestDetailActivity$23 extends JsonCallback {
    final ETestDetailActivity val$activity;
    final boolean val$refresh;

    static {
        fixHelper.fixfunc(new int[]{3350, 3351, 3352});
    }

    /**
     * The flag is copied into a final field when the callback is created, so changing the
     * activity's refreshing field later does not alter what this callback sees.
     */
    ETestDetailActivity$23(ETestDetailActivity activity, boolean refresh) {
        super();
        val$activity = activity;
        val$refresh = refresh;
    }

    public native void a(JSONObject json, int id);

    /**
     * This is the failure path with the okhttp Call and the exception; id matches the id given to
     * onResponse.
     */
    @Override
    public native void onError(Call call, Exception exception, int id);

    @Override
    public native void onResponse(Object response, int id);
}
