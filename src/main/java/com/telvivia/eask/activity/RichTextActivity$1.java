/*
 * A JsonCallback holding the activity and an int index fixed when the callback is created. Each
 * instance's handlers therefore see the index passed at that moment, not any later one.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class RichTextActivity$1 extends JsonCallback {
    final RichTextActivity this$0;
    final int val$index;
    
    static{fixHelper.fixfunc(new int[]{912, 913, 914});}
    
    /**
     * The index is copied into a final field, so it cannot change for this callback's lifetime.
     */
    RichTextActivity$1(RichTextActivity activity, int index) {
        this$0 = activity;
        val$index = index;
    }
    
    
    public native void onJsonResponse(JSONObject response, int id);
    
    
    @Override
    public native void onError(Call call, Exception e, int id);
    
    
    @Override
    public native void onResponse(Object response, int id);
}
