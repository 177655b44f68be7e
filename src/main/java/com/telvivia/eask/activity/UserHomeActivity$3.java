/*
 * Another JsonCallback for UserHomeActivity with the same three handlers as UserHomeActivity$2;
 * the request it answers is chosen where it is built.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class UserHomeActivity$3 extends JsonCallback {
    final UserHomeActivity this$0;
    
    static{fixHelper.fixfunc(new int[]{606, 607, 608});}
    
    UserHomeActivity$3(UserHomeActivity activity) {
        this$0 = activity;
    }
    
    
    public native void onJsonResponse(JSONObject response, int id);
    
    
    @Override
    public native void onError(Call call, Exception e, int id);
    
    
    @Override
    public native void onResponse(Object response, int id);
}
