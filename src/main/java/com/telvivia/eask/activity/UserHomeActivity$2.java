/*
 * A JsonCallback tied to one UserHomeActivity, with handlers for a parsed JSONObject, an untyped
 * response and an OkHttp failure, all receiving the request id.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class UserHomeActivity$2 extends JsonCallback {
    final UserHomeActivity this$0;
    
    static{fixHelper.fixfunc(new int[]{571, 572, 573});}
    
    UserHomeActivity$2(UserHomeActivity activity) {
        this$0 = activity;
    }
    
    
    public native void onJsonResponse(JSONObject response, int id);
    
    
    @Override
    public native void onError(Call call, Exception e, int id);
    
    
    @Override
    public native void onResponse(Object response, int id);
}
