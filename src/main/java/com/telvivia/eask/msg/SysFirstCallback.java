/*
 * A JsonCallback for SysMsgFragment, shaped like SysCallback. It keeps the fragment passed at
 * construction, and its three response and error methods are native.
 */
package com.telvivia.eask.msg;

import com.ali.fixHelper;
import com.telvivia.eask.callback.JsonCallback;

import okhttp3.Call;

import org.json.JSONObject;

class SysFirstCallback extends JsonCallback {
    final SysMsgFragment fragment;

    static {
        // The static initializer calls fixHelper.fixfunc once, at class loading, ahead of any
        // native call on this class.
        fixHelper.fixfunc(new int[]{8356, 8357, 8358});
    }

    SysFirstCallback(SysMsgFragment fragment){
        this.fragment=fragment;
    }

    public native void handleResponse(JSONObject response, int id);

    @Override
    public native void onError(Call call, Exception e, int id);

    @Override
    public native void onResponse(Object response, int id);
}
