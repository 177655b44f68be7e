/*
 * Sends shares to WeChat and QQ through their SDKs. The constructor registers a WeChat API handle
 * and creates a Tencent instance bound to the given activity, so a helper must be constructed
 * before any share call. WeChat paths build a WXMediaMessage with a 150×150 thumbnail and send a
 * SendMessageToWX.Req carrying a time-based transaction id; the image and custom-thumbnail paths
 * first load a bitmap with Glide and send from its callback, so that send happens later. QQ paths
 * fill a Bundle of share parameters and hand it to Tencent.shareToQQ together with a listener that
 * only logs.
 */
package com.telvivia.eask.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareHelper {

    /**
     * WeChat API handle, registered once in the constructor and used for every WeChat share and
     * for the installed-client check.
     */
    private IWXAPI wxApi;
    private Activity activity;
    /**
     * QQ SDK instance; both QQ share methods go through it with the stored activity.
     */
    Tencent tencent;

    public ShareHelper(Activity activity) {
        this.activity = activity;
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * Decodes a drawable resource through the application's Resources, so it needs no activity;
     * used for the default logo thumbnail.
     */
    public Bitmap loadBitmap(int res) {
        return BitmapFactory.decodeResource(BLYApplication.getInstance().getResources(), res);
    }

    /**
     * Prefix "img" gives "img" followed by the current millisecond count, and null gives the count
     * alone; two calls with the same prefix in the same millisecond yield the same id.
     */
    private String makeTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }


    /**
     * Checks the WeChat client first, then the URL, showing a toast and returning on either
     * failure; the share itself runs only once Glide delivers the bitmap, and no failure handler
     * is overridden here, so a failed load sends nothing.
     */
    public void shareImage(String url) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
            return;
        }
        if (url == null || url.isEmpty()) {
            ToastUtil.showToast("请选择要分享的图片");
            return;
        }
        Glide.with(BLYApplication.getInstance()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                WXImageObject bitmap = new WXImageObject(resource);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = bitmap;
                // The full bitmap goes as the image and a 150×150 copy as the thumbnail; the
                // scaling ignores aspect ratio, so a non-square image is stretched.
                msg.setThumbImage(Bitmap.createScaledBitmap(resource, 150, 150, true));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = makeTransactionId("img");
                req.message = msg;
                // Image shares always go to a chat session, because this method takes no scene
                // parameter.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // 调用api接口，发送数据到微信
                wxApi.sendReq(req);
            }
        });
    }

    /**
     * scene 0 sends to a chat session and any other value to the timeline. With no thumb URL the
     * bundled logo is used and the request is sent at once; otherwise the thumb is loaded by Glide
     * and the request is sent from its callback.
     */
    public void shareWebpageWithThumb(final int scene, String linkUrl, String title, String content, final String thumb) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
            return;
        } else {

            ToastUtil.showToast("正在打开微信,请稍后");
        }
        // The description is cut to its first 100 chars, e.g. a 250-char text keeps characters
        // 0–99; null passes through unchanged.
        if (content != null && content.length() > 100) {
            content = content.substring(0, 100);
        }
        // Only exceptions raised while building the message are caught here; the Glide callbacks
        // run later, outside this try block.
        try {
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            // Decoded up front because the no-thumb branch, the null-resource case and the
            // load-failure path all fall back to it.
            final Bitmap defaultThumb = loadBitmap(R.drawable.logo_share);
            if (thumb == null || thumb.isEmpty()) {
                msg.setThumbImage(Bitmap.createScaledBitmap(defaultThumb, 150, 150, true));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = makeTransactionId("webpage");
                req.message = msg;
                req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                boolean fla = wxApi.sendReq(req);
                System.out.println("fla=" + fla);
            } else {
                // error() gives Glide the logo as a placeholder drawable, but the thumbnail
                // actually attached on failure comes from onLoadFailed below.
                Glide.with(BLYApplication.getInstance()).load(thumb).asBitmap().error(R.drawable.logo_share).into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource != null) {
                            Bitmap thumbBmp2 = Bitmap.createScaledBitmap(resource, 150, 150, true);
                            msg.setThumbImage(thumbBmp2);
                        } else {
                            // A null resource falls back to the logo bitmap as decoded, without
                            // the 150×150 scaling applied in the branch above.
                            msg.setThumbImage(defaultThumb);
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = makeTransactionId("webpage");
                        req.message = msg;
                        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                        boolean fla = wxApi.sendReq(req);
                        System.out.println("fla=" + fla);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Routes a failed load through the success path with the logo, so a share
                        // is still sent when the thumbnail cannot be fetched.
                        onResourceReady(defaultThumb, null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the no-thumb branch of shareWebpageWithThumb, always using the bundled logo;
     * here the "opening" toast appears only after the installed check and the content trimming.
     */
    public void shareWebpage(int scene, String linkUrl, String title, String content) {
        if (!wxApi.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
            return;
        }
        if (content != null && content.length() > 100) {
            content = content.substring(0, 100);
        }
        ToastUtil.showToast("正在打开微信,请稍后");

        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = content;
            Bitmap thumb = loadBitmap(R.drawable.logo_share);
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = makeTransactionId("webpage");
            req.message = msg;
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            boolean fla = wxApi.sendReq(req);
            System.out.println("fla=" + fla);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends req_type 1 with title, summary, target URL, a fixed logo image URL and an app name;
     * any exception from building the Bundle or from the SDK call is only printed.
     */
    public void shareToQQ(String linkUrl, String title, String content) {
        try {
            if (content != null && content.length() > 100) {
                content = content.substring(0, 100);
            }
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", linkUrl);
            params.putString("imageUrl", "http://api.example/img/logo_share.png");
            params.putString("appName", "e问答");
            tencent.shareToQQ(activity, params, new QqShareListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void shareToQQWithImage(String linkUrl, String title, String content, String image) {
        try {
            if (content != null && content.length() > 100) {
                content = content.substring(0, 100);
            }
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", content);
            params.putString("targetUrl", linkUrl);
            // A null or empty image falls back to the same fixed logo URL that shareToQQ always
            // uses.
            if (image != null && !image.isEmpty()) {
                params.putString("imageUrl", image);
            } else {
                params.putString("imageUrl", "http://api.example/img/logo_share.png");
            }
            params.putString("appName", "e问答");
            tencent.shareToQQ(activity, params, new QqShareListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs each QQ share outcome under a fixed tag; it neither notifies the caller nor shows
     * anything to the user.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object arg0) {
            Log.d("onCancel", "");
        }

        @Override
        public void onError(UiError arg0) {
            Log.d("onError:", "code:" + arg0.errorCode + ", msg:" + arg0.errorMessage + ", detail:" + arg0.errorDetail);
        }

        @Override
        public void onCancel() {
            Log.d("onCancel", "");
        }
    }

}
