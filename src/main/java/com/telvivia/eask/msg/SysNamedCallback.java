/*
 * A SysMsgFragment callback that also stores a name String. Both final fields are set in the
 * constructor, while the response and error handlers are native.
 */
package com.telvivia.eask.msg;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class SysNamedCallback extends JsonCallback {
    final SysMsgFragment fragment;
    final String name;

    static {
        // Runs once, when the class loads, passing this int array to fixHelper.fixfunc.
        fixHelper.fixfunc(new int[]{8281, 8282, 8283});
    }

    SysNamedCallback(SysMsgFragment fragment, String name){
        this.fragment=fragment;
        this.name=name;
    }


    public native void handleResponse(JSONObject response, int id) ;

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
