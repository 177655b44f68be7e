/*
 * Relaunches an app after a delay. onStartCommand reads the package name and delay from the intent
 * and posts a task on its handler that starts that package's launch activity and then stops the
 * service.
 */
package com.telvivia.eask.application;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class killSelfService extends Service {

    //默认是2s 后重新启动应用
    private  static  long delayMillis = 2000;
    private Handler handler = new Handler();
    private String packageName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent keeps the previous delay and uses this app's own package; the default
        // return value lets the system restart the service with a null intent, which these checks
        // cover.
        delayMillis = intent != null ? intent.getLongExtra("Delayed",2000) : delayMillis;
        packageName = intent != null ? intent.getStringExtra("PackageName") : getPackageName();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);//重新启动
                killSelfService.this.stopSelf();//结束自己的任务 这里stopSelf 会回调 ondestory 方法
            }
        },delayMillis);

        return super.onStartCommand(intent, flags, startId);
    }
}
