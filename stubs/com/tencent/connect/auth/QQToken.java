// Stand-in for the QQ SDK's QQToken: app id, open id and access token of a signed-in user.
package com.tencent.connect.auth;

/**
 * Unlike the SDK's QQToken, this has no getters.
 */
public class QQToken {

    private final String appId;
    private String openId;
    private String accessToken;
    private String expiresIn;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
