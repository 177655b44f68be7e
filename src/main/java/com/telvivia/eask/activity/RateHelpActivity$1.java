/*
 * A JsonCallback bound to one RateHelpActivity, handling a parsed JSONObject, a raw response
 * Object or an OkHttp failure, each with the request id.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class RateHelpActivity$1 extends JsonCallback {
    final RateHelpActivity this$0;
    
    static{fixHelper.fixfunc(new int[]{4122, 4123, 4124});}
    
    RateHelpActivity$1(RateHelpActivity activity) {
        this$0 = activity;
    }
    
    
    public native void onJsonResponse(JSONObject response, int id);
    
    
    @Override
    public native void onError(Call call, Exception e, int id);
    
    
    @Override
    public native void onResponse(Object response, int id);
}
