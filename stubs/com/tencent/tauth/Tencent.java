// Stand-in for the QQ SDK's Tencent: acts as QQ with a user who agrees. login() answers the listener
// on the main looper with {ret:0, openid, access_token, expires_in} built from the static openId;
// shareToQQ() answers onComplete({ret:0}). Results are given directly, so handleResultData has
// nothing left to deliver.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The QQ user's id; the access token is "stub-token-" + openId. */
    public static String openId = "stub-openid";
    /** The QQ user's nickname and avatar URL, as UserInfo.getUserInfo answers them. */
    public static String nickname = "QQ用户";
    public static String figureUrl = "";

    private final QQToken qqToken;

    private Tencent(String appId) {
        qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The activity and scope are ignored; the SDK starts QQ's sign-in screen instead of answering
     * by itself.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", openId);
            json.put("access_token", "stub-token-" + openId);
            json.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        postComplete(listener, json);
        return 0;
    }

    /**
     * The params are ignored, so nothing is validated; the SDK reports onError for a share missing
     * required fields.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        postComplete(listener, json);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private static void postComplete(final IUiListener listener, final Object response) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
