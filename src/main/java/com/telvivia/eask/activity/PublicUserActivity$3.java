/*
 * A second JsonCallback for PublicUserActivity with the same three handlers as
 * PublicUserActivity$2; which request it serves is decided where it is constructed.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class PublicUserActivity$3 extends JsonCallback {
    final PublicUserActivity this$0;
    
    static{fixHelper.fixfunc(new int[]{708, 709, 710});}
    
    PublicUserActivity$3(PublicUserActivity activity) {
        this$0 = activity;
    }
    
    
    public native void onJsonResponse(JSONObject response, int id);
    
    
    @Override
    public native void onError(Call call, Exception e, int id);
    
    
    @Override
    public native void onResponse(Object response, int id);
}
