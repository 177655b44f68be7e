/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls onReq or onResp. A successful SendAuth response's code is exchanged over HTTP at
 * WeChat's oauth2 access_token endpoint, and a non-empty openid goes out as a broadcast limited to
 * this app. Every path ends in finish, so this screen never stays open after WeChat's answer is
 * handled.
 */
package com.telvivia.eask.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * WeChat's answers come here. For a sign-in it exchanges the code for openid and access_token and
 * tells BeforeLoginActivity through the WEIXIN_LOGIN_RESULT broadcast; any other answer just closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The last argument of createWXAPI turns signature checking off.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        // handleIntent returns false when the intent is not a WeChat callback; finishing then
        // avoids leaving an empty screen open.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when a running instance receives another callback.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied sign-ins, and answers that are not sign-ins such as share results,
        // close without a message.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID"
                + "&secret=YOUR_WEIXIN_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        // OkHttpUtils delivers onError or onResponse, and both finish the activity.
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast("微信登录失败");
                        finish();
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        Logger.logDebugValue("sns/oauth2/access_token", response);
                        String openid = JsonUtil.optString(response, "openid");
                        // An empty openid means the exchange gave no account, so the user is told
                        // and nothing is broadcast.
                        if (openid.isEmpty()) {
                            ToastUtil.showToast("微信登录失败");
                        } else {
                            Intent result = new Intent("com.telvivia.mamiso.WEIXIN_LOGIN_RESULT");
                            // setPackage restricts delivery to receivers in this app.
                            result.setPackage(getPackageName());
                            result.putExtra("status", 1);
                            result.putExtra("openid", openid);
                            result.putExtra("access_token", JsonUtil.optString(response, "access_token"));
                            sendBroadcast(result);
                        }
                        // Runs after either branch, so the screen closes whether the login
                        // succeeded or not.
                        finish();
                    }
                });
    }
}
