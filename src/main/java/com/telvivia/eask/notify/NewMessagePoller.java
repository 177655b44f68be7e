/*
 * Runs a background thread that, while the session token is non-empty, posts to the new-message
 * endpoint and then sleeps before looping again, forever. The callback checks the token again and
 * reads the qs, as and ps flags from a successful response. It stores as and ps in UserSession and
 * sends broadcasts for new ask, board and private messages. When as or ps is 1, the network is up
 * and no notification is pending, it sets BLYApplication.notificationPending and posts one
 * notification. Tapping that notification broadcasts to AlarmReceiver with both flags. This class
 * only ever sets that flag to true.
 */
package com.telvivia.eask.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvivia.eask.R;
import com.telvivia.eask.application.BLYApplication;
import com.telvivia.eask.callback.JsonCallback;
import com.telvivia.eask.receiver.AlarmReceiver;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.NetworkUtil;
import com.telvivia.eask.util.ResponseUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

import org.json.JSONObject;

public class NewMessagePoller extends Thread  {
    //间隔时间
    final long shortInterval = 2*60*1000;           //2分钟
    /**
     * The intervals are in milliseconds: 2*60*1000 = 120000 and 5*60*1000 = 300000.
     */
    final long longInterval = 5*60*1000;            //5分钟

    public void run(){
        while(true){
            try{
                //登录状态才允许轮询
                if(UserSession.token!=null&&UserSession.token.isEmpty()==false) {
                    //执行接口请求
                    String requestUrl = "http://mobileapi.qa-service.example/eask/Index?fn=newmsg";

                    // execute with a callback enqueues the request and returns at once, so the
                    // thread goes straight on to sleep and the response is handled later inside
                    // the callback.
                    OkHttpUtils.post()
                            .url(requestUrl)
                            .build()
                            .execute(new JsonCallback() {
                                @Override
                                public void onResponse(Object response, int id) {
                                    JSONObject jsResult = (JSONObject) response;
                                    handleResponse(jsResult, id);
                                }

                                @Override
                                public void onError(Call call, Exception ex, int i) {

                                }

                                public void handleResponse(JSONObject response, int id) {
                                    Logger.logDebugValue("Index?fn=newmsg", response);
                                    // The token is checked again because the user may have logged
                                    // out between sending the request and getting the reply.
                                    if (UserSession.token != null && UserSession.token.isEmpty() == false) {
                                        // Only errorCode 0 updates the counters, broadcasts or
                                        // notification; any other value leaves them untouched.
                                        int errorCode = ResponseUtil.checkResponse(null, response);
                                        if (errorCode == 0) {
                                            //获取数据
                                            int qs = JsonUtil.optInt(response, "qs");
                                            int as = JsonUtil.optInt(response, "as");
                                            int ps = JsonUtil.optInt(response, "ps");
                                            // as and ps are stored as received, even when 0, so
                                            // they reflect the latest poll.
                                            UserSession.pendingRequests = as;
                                            UserSession.failedRequests = ps;

                                            if (qs == 1) {
                                                BLYApplication.getInstance().sendBroadcast(new Intent("com.telvivia.eask.NEW_ASK_MSG"));
                                            }
                                            // Example: qs=0, as=0, ps=1 sends NEW_BBS_MSG and
                                            // NEW_PRIVATE_MSG; qs=1 with as=ps=0 sends only
                                            // NEW_ASK_MSG.
                                            if (as == 1 || ps == 1) {
                                                BLYApplication.getInstance().sendBroadcast(new Intent("com.telvivia.eask.NEW_BBS_MSG"));
                                            }
                                            if (ps == 1) {
                                                BLYApplication.getInstance().sendBroadcast(new Intent("com.telvivia.eask.NEW_PRIVATE_MSG"));
                                            }

                                            //通知栏提醒
                                            if ((as == 1 || ps == 1) && BLYApplication.notificationPending == false) {
                                                if (NetworkUtil.isNetworkAvailable(BLYApplication.getInstance())) {
                                                    BLYApplication.notificationPending = true;

                                                    NotificationManager notificationManager = (NotificationManager) BLYApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                                                    Notification.Builder builder = new Notification.Builder(BLYApplication.getInstance());
                                                    // SDK_INT above 20 means API 21 and later, which use
                                                    // a separate small icon.
                                                    if (Build.VERSION.SDK_INT > 20) {
                                                        builder.setSmallIcon(R.drawable.logo_5_0);
                                                    } else {
                                                        builder.setSmallIcon(R.mipmap.ic_launcher);
                                                    }
                                                    builder.setTicker("");
                                                    builder.setContentTitle("e问答");
                                                    builder.setContentText("您有新消息啦，快来看看吧~");
                                                    builder.setWhen(System.currentTimeMillis());
                                                    builder.setDefaults(Notification.DEFAULT_ALL);
                                                    builder.setAutoCancel(true);

                                                    Intent targetIntent = new Intent(BLYApplication.getInstance(), AlarmReceiver.class);
                                                    targetIntent.setAction("com.telvivia.eask.bbs_notify_click");
                                                    targetIntent.putExtra("as", as);
                                                    targetIntent.putExtra("ps", ps);
                                                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a
                                                    // single PendingIntent and replaces its extras, so a
                                                    // tap carries the latest as and ps.
                                                    builder.setContentIntent(PendingIntent.getBroadcast(BLYApplication.getInstance(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                                                    // The fixed id 8888 makes a later notify replace the
                                                    // shown notification instead of adding another.
                                                    notificationManager.notify(8888, builder.build());
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }

                // With network available the wait is longInterval (5 minutes), and without it the
                // wait is shortInterval (2 minutes).
                if(NetworkUtil.isNetworkAvailable(BLYApplication.getInstance())){
                    sleep(longInterval);
                }else{
                    sleep(shortInterval);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
