// Stand-in for the WeChat SDK's WXAPIFactory. The IWXAPI it makes acts as an installed WeChat whose
// user agrees: sendReq(SendAuth.Req) answers with a SendAuth.Resp (errCode 0, code
// "stub-code-" + openId, the request's state), sendReq(SendMessageToWX.Req) with a
// SendMessageToWX.Resp (errCode 0). The answer goes, as from WeChat, to the app's
// <package>.wxapi.WXEntryActivity (which passes its intent to handleIntent) when the manifest has
// one, else to the static eventHandler on the main looper when set.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** The WeChat user's id; the sign-in code is "stub-code-" + openId. */
    public static String openId = "stub-openid";

    /** Receives the answers when the app has no wxapi.WXEntryActivity (e.g. in tests). */
    public static IWXAPIEventHandler eventHandler;

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored; the SDK uses it to verify the installed WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStub(context, appId);
    }
}
