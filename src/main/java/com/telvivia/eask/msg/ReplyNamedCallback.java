/*
 * A ReplyMsgFragment callback that also carries a name String. Both final fields are set in the
 * constructor, and the response and error handlers are declared native.
 */
package com.telvivia.eask.msg;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class ReplyNamedCallback extends JsonCallback {
    final ReplyMsgFragment fragment;
    final String name;

    static {
        // The static initializer registers this int array through fixHelper.fixfunc once, when the
        // class loads.
        fixHelper.fixfunc(new int[]{6144, 6145, 6146});
    }

    ReplyNamedCallback(ReplyMsgFragment fragment, String name){
        this.fragment=fragment;
        this.name=name;
    }


    public native void handleResponse(JSONObject response, int id) ;

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
