/*
 * Sets up the process when the app starts: it stores itself in a static field, builds a
 * User-Agent, loads the saved session from UserSession and initialises the database before the
 * shared HTTP client is built. Every request through that client passes interceptors that can
 * redirect it to another server and then add timestamp, uuid, token and, while logged out, pd,
 * reading UserSession at request time. It binds PlayerService, starts push and polling, and
 * installs itself as the default crash handler, which either exits or relaunches the app through
 * killSelfService. It also keeps a stack of activities that callers push onto and that
 * finishAllActivities empties from the top.
 */
package com.telvivia.eask.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.telvivia.eask.database.DbManager;
import com.telvivia.eask.mp3.PlayerService;
import com.telvivia.eask.notify.NewMessagePoller;
import com.telvivia.eask.session.UserSession;
import com.telvivia.eask.util.DeviceIdProvider;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.PushUtil;
import com.stats.agent.PageStatsHelper;
import com.stats.agent.config.StatsConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.IOException;
import java.net.SocketException;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Also serves as the default uncaught-exception handler for every thread, once onCreate registers
 * it.
 */
public class BLYApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Set at the start of onCreate; UserSession.loadFromPrefs gets its SharedPreferences through
     * getInstance(), so that call fails if this is still null.
     */
    public static BLYApplication instance;
    /**
     * Filled from DeviceIdProvider in onCreate and read by the parameter interceptor on each
     * request, so requests sent before then carry an empty uuid.
     */
    public static String uuid = "";
    /**
     * Replaced in onCreate; this default remains only if building the new string throws.
     */
    public static String userAgent = "android:okhttp";
    /**
     * When true, the next activity start cancels all of this app's notifications and clears the
     * flag.
     */
    public static boolean notificationPending = false;
    public static BLYApplication getInstance() {
        return instance;
    }

    /**
     * Null until the bound PlayerService connects, and null again after it disconnects.
     */
    private PlayerService playerService;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before UserSession.loadFromPrefs below, which reaches SharedPreferences
        // through this instance.
        this.instance = this;

        String version = "";

        // If the package lookup throws, version stays empty and the agent begins
        // "Version:;Android".
        try {
            version = BLYApplication.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        uuid = new DeviceIdProvider(this).getDeviceId();

        try {
            // Example: version 2.0, release 10, model P1 and manufacturer M give
            // "Version:2.0;Android 10;P1/M;".
            userAgent = "Version:" + version + ";" + "Android " + Build.VERSION.RELEASE + ";" + Build.MODEL + "/"
                    + Build.MANUFACTURER + ";";
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.logDebug(this, userAgent);
        Logger.logDebug(this, getResources().getDisplayMetrics().densityDpi + ","
                + getResources().getDisplayMetrics().widthPixels + "," + getResources().getDisplayMetrics().heightPixels);

        // Loads the stored token and pd before any request is built, so the interceptor sends the
        // saved session from the first call.
        UserSession.loadFromPrefs(this);

        DbManager.getInstance(this).init();

        // Every request gets timestamp, uuid, token (and pd when logged out) plus the User-Agent header
        // The "eask.server" setting (e.g. http://127.0.0.1:8080) sends every request to that server instead.
        final HttpUrl server = HttpUrl.parse(System.getProperty("eask.server", ""));
        // HttpUrl.parse returns null when the property is unset or is not a valid http or https
        // URL; then neither the proxy settings nor the host rewrite are applied.
        if (server != null) {
            // Images (Glide) and downloads go through HttpURLConnection: the setting sends them there too.
            System.setProperty("http.proxyHost", server.host());
            // HttpUrl.port() falls back to the scheme's default port, such as 80 for http, when
            // the setting names none.
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // OkHttp runs application interceptors in the order they are added: the host rewrite
        // first, then logging, then parameter injection. Connect and read each time out after 5
        // seconds.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Only scheme, host and port are replaced; path and query stay as the
                        // caller built them.
                        if (server != null) {
                            request = request.newBuilder().url(request.url().newBuilder().scheme(server.scheme())
                                    .host(server.host()).port(server.port()).build()).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(5000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new LoggerInterceptor("OkHttpClient"))
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {

                        Request request = chain.request();
                        Response response = null;


                        // A POST whose body is a FormBody gets the extra values as form fields;
                        // any other POST body and every non-POST method get them as query
                        // parameters.
                        if (request.method().equals("POST")) {
                            try {

                                if (request.body() instanceof FormBody) {
                                    FormBody.Builder bodyBuilder = new FormBody.Builder();
                                    FormBody formBody = (FormBody) request.body();

                                    // The flags turn false when the caller already sent uuid or
                                    // token, so those two are not added twice; timestamp and pd
                                    // are added without such a check.
                                    boolean uuidFlag = true;
                                    boolean tokenFlag = true;
                                    for (int i = 0; i < formBody.size(); i++) {
                                        // Copies names and values in their encoded form, so they
                                        // are not encoded a second time.
                                        bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));

                                        if ("uuid".equals(formBody.encodedName(i))) {
                                            uuidFlag = false;
                                        } else if ("token".equals(formBody.encodedName(i))) {
                                            tokenFlag = false;
                                        }
                                    }

                                    // Example: a form "a=1&token=t" becomes
                                    // "a=1&token=t&timestamp=<ms>&uuid=<uuid>", followed by
                                    // "&pd=<userPd>" only when UserSession.token is empty.
                                    bodyBuilder.addEncoded("timestamp", String.valueOf(System.currentTimeMillis()));

                                    if (uuidFlag) {

                                        bodyBuilder.addEncoded("uuid", uuid);
                                    }

                                    if (tokenFlag) {
                                        bodyBuilder.addEncoded("token", UserSession.token);
                                    }

                                    // pd depends on the session token, not on whether the caller
                                    // put a token field in the form.
                                    if (UserSession.token.isEmpty()) {
                                        bodyBuilder.addEncoded("pd", UserSession.userPd + "");
                                    }


                                    formBody = bodyBuilder.build();
                                    // addHeader appends a value, so a User-Agent set earlier in
                                    // the chain is kept alongside this one.
                                    request = request.newBuilder().post(formBody)
                                            .addHeader("User-Agent", userAgent).build();
                                } else {
                                    // The non-form body is sent unchanged; uuid and token are
                                    // added to the query even if the URL already has them.
                                    HttpUrl.Builder builder =
                                            request.url().newBuilder()
                                                    .addQueryParameter("timestamp", String.valueOf(System.currentTimeMillis()))
                                                    .addQueryParameter("uuid", uuid)
                                                    .addQueryParameter("token", UserSession.token);

                                    if (UserSession.token.isEmpty()) {
                                        builder.addQueryParameter("pd", UserSession.userPd + "");
                                    }

                                    HttpUrl url =
                                            builder
                                                    .build();
                                    request = request.newBuilder().url(url)
                                            .addHeader("User-Agent", userAgent).build();
                                }
                            } catch (Exception e) {
                                // request is reassigned only after a rebuild succeeds, so after a
                                // failure the unchanged request is sent.
                                e.printStackTrace();
                            }
                            response = chain.proceed(request);
                        } else {
                            try {
                                // Same query parameters as the non-form POST branch, including pd
                                // while logged out.
                                HttpUrl.Builder builder =
                                        request.url().newBuilder()
                                                .addQueryParameter("timestamp", String.valueOf(System.currentTimeMillis()))
                                                .addQueryParameter("uuid", uuid)
                                                .addQueryParameter("token", UserSession.token);

                                if (UserSession.token.isEmpty()) {
                                    builder.addQueryParameter("pd", UserSession.userPd + "");
                                }

                                HttpUrl url =
                                        builder
                                                .build();
                                request = request.newBuilder().url(url).addHeader("User-Agent", userAgent).build();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            response = chain.proceed(request);
                        }
                        return response;
                    }
                })
                .build());

        // BIND_AUTO_CREATE creates PlayerService if it is not running; playerService stays null
        // until onServiceConnected runs later.
        bindService(new Intent(this, PlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);

        PushUtil.registerPush();

        new NewMessagePoller().start();

        // Turns off the stats library's own crash catching so that this class, installed next,
        // handles crashes and reports them through PageStatsHelper.
        StatsConfig.setCatchUncaughtExceptions(false);


        Thread.setDefaultUncaughtExceptionHandler(this);

        registerLifecycleCallbacks();
    }

    /**
     * Only onActivityStarted does anything: whenever any activity comes to the front it clears
     * pending notifications.
     */
    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle bundle) { }
            @Override public void onActivityStarted(Activity activity) {
                Logger.logDebug("onActivityStarted", ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");

                if (notificationPending) {
                    NotificationManager notificationManager = (NotificationManager) BLYApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    // If the notification service is unavailable the flag stays set, so the next
                    // activity start tries again.
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                        notificationPending = false;
                    }
                }
            }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) {
            }
            @Override public void onActivityDestroyed(Activity activity) { }
        });

    }
    /**
     * Assumes PlayerService returns its LocalBinder from binding; any other binder fails the cast.
     */
    private android.content.ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BLYApplication.this.playerService = ((PlayerService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            BLYApplication.this.playerService = null;
        }
    };

    public String getUuid() {
        return uuid;
    }

    /**
     * Created on the first pushActivity; the top is the most recent push, and entries are removed
     * only through finishActivity.
     */
    private Stack<Activity> activityStack;

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }

        activityStack.add(activity);

        Log.d("MyActivityManager ", "size = " + activityStack.size());
    }

    /**
     * Precondition: pushActivity has run at least once and the stack is not empty; otherwise the
     * null stack or lastElement throws.
     */
    public Activity currentActivity() {

        Activity activity = activityStack.lastElement();

        return activity;
    }

    // actively finish
    public void finishActivity(Activity activity) {
        // Finishes the activity, then removes its first matching entry; a null activity, an empty
        // stack or no stack yet does nothing.
        if (null != activityStack && activityStack.size() > 0 && null != activity) {

            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * Works from the top down; each finishActivity call removes the top entry, so the loop ends
     * once the stack is empty.
     */
    public void finishAllActivities() {
        if (null != activityStack) {
            while (activityStack.size() > 0) {
                Activity activity = currentActivity();
                // finishActivity ignores null and would never remove a null entry, so the loop
                // stops here instead of spinning forever.
                if (null == activity) {
                    break;
                }

                finishActivity(activity);
            }
        }
    }

    /**
     * Reports the crash; unless it is a SocketException, finishes all activities and exits,
     * otherwise restarts the app.
     *
     * @param    thread,
     * @param    ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        PageStatsHelper.reportError(this, ex);
        // Compares exact classes, so subclasses of SocketException take the exit path just like
        // any other throwable.
        if(!ex.getClass().equals(SocketException.class)){
            PageStatsHelper.onKillProcess(this);
            finishAllActivities();
            // exit does not return, so restartApp below runs only for an exact SocketException.
            System.exit(0);
        }
        restartApp(this,2000);

    }

    /**
     * Passes the package name and delay to killSelfService, which relaunches the app once the
     * delay has passed, then kills this process right away.
     */
    public void restartApp(Context context, long delay) {

        Intent intent = new Intent(context, killSelfService.class);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("Delayed", delay);
        context.startService(intent);
        //关闭当前app进程
        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
