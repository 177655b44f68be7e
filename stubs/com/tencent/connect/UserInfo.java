// Stand-in for the QQ SDK's UserInfo: getUserInfo answers onComplete on the main looper with
// {ret:0, nickname, figureurl_qq_2} from Tencent.nickname / Tencent.figureUrl.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    /**
     * Context and token go unused here; the SDK's UserInfo fetches the profile over the network
     * with the token.
     */
    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("nickname", Tencent.nickname);
            json.put("figureurl_qq_2", Tencent.figureUrl);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(json);
            }
        });
    }
}
