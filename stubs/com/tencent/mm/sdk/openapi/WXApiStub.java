// Stand-in implementation of the WeChat SDK's IWXAPI (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

class WXApiStub implements IWXAPI {

    private static final String EXTRA_TYPE = "wxstub_type";
    private static final String EXTRA_ERR_CODE = "wxstub_err_code";
    private static final String EXTRA_TRANSACTION = "wxstub_transaction";
    private static final String EXTRA_CODE = "wxstub_code";
    private static final String EXTRA_STATE = "wxstub_state";

    private final Context context;
    private String appId;

    WXApiStub(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /**
     * Always true here; the SDK's registerApp returns false when WeChat is not installed.
     */
    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    /**
     * Unlike the SDK, the request's fields are not checked, so a SendAuth.Req without a scope
     * still succeeds.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = "stub-code-" + WXAPIFactory.openId;
            auth.state = ((SendAuth.Req) req).state;
            resp = auth;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;
        deliver(resp);
        return true;
    }

    private void deliver(final BaseResp resp) {
        String pkg = context.getPackageName();
        Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            intent.putExtra(EXTRA_TYPE, resp.getType());
            intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
            intent.putExtra(EXTRA_TRANSACTION, resp.transaction);
            if (resp instanceof SendAuth.Resp) {
                intent.putExtra(EXTRA_CODE, ((SendAuth.Resp) resp).code);
                intent.putExtra(EXTRA_STATE, ((SendAuth.Resp) resp).state);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        final IWXAPIEventHandler handler = WXAPIFactory.eventHandler;
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResp(resp);
                }
            });
        }
    }

    /**
     * Only intents carrying the extras put by deliver are recognized, and onReq is never called,
     * while the SDK passes WeChat's own requests to it.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        if (intent.getIntExtra(EXTRA_TYPE, 0) == SendAuth.TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else {
            resp = new SendMessageToWX.Resp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
