/*
 * A JsonCallback tied to one PublicUserActivity, with handlers for a parsed JSONObject, an untyped
 * response Object and an OkHttp failure (the Call plus its exception), each given the request id.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class PublicUserActivity$2 extends JsonCallback {
    final PublicUserActivity this$0;
    
    static{fixHelper.fixfunc(new int[]{747, 748, 749});}
    
    PublicUserActivity$2(PublicUserActivity activity) {
        this$0 = activity;
    }
    
    
    public native void onJsonResponse(JSONObject response, int id);
    
    
    @Override
    public native void onError(Call call, Exception e, int id);
    
    
    @Override
    public native void onResponse(Object response, int id);
}
