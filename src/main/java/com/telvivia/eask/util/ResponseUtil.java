/*
 * Classifies server JSON replies for callers. A reply with no error gives 0, and a null reply or
 * any other error gives 1. The error "nologin" gives -1 and also logs the user out and sends the
 * app back to MainActivity.
 */
package com.telvivia.eask.util;

import android.app.Activity;
import android.content.Intent;

import com.telvivia.eask.activity.MainActivity;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.session.UserSession;

import org.json.JSONObject;

public class ResponseUtil {

    public static int checkResponse(Activity activity, JSONObject response) {
        //0:正常响应, 1:无数据响应, -1 未登录
        int rest = 1;
        try {
            //无数据
            if (response == null) {
                Logger.logDebug(activity, "json is null");
            } else {
                // optString yields "" when the key is absent, so a reply without "error" counts as
                // success.
                String error = JsonUtil.optString(response, "error");
                if (error == null || error.isEmpty()) {
                    //有数据
                    rest = 0;
                } else {

                    // Any other non-empty error keeps the result at 1 and has no side effect.
                    if ("nologin".equals(error)) {
                        rest = -1;
                        //未登录
                        handleNotLogin(activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rest;
    }

    /**
     * Clears the session, finishes activities through the application, then starts MainActivity;
     * the activity argument is not used here.
     */
    private static void handleNotLogin(Activity activity) {
        try {
            //跳转主页面
            UserSession.clearSession(BLYApplication.getInstance());
            BLYApplication.getInstance().finishAllActivities();
            ToastUtil.showToast("密码已被修改，请重新登录");

            Intent intent = new Intent(BLYApplication.getInstance(), MainActivity.class);
            // NEW_TASK is required because the intent is started from the application context, not
            // an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BLYApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
