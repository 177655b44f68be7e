/*
 * Handles two broadcast actions. One opens BbsMsgActivity at once. The other shows one randomly
 * chosen guide notification and, when the intent carries a positive interval, schedules a copy of
 * the same intent that far ahead. The guide list is read fresh from the pref on every alarm, so
 * edits take effect at the next firing, and any parse or notification error is logged and
 * swallowed.
 */
package com.telvivia.eask.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telvivia.eask.R;
import com.telvivia.eask.activity.BbsMsgActivity;
import com.telvivia.eask.activity.SplashActivity;
import com.telvivia.eask.util.AlarmHelper;
import com.telvivia.eask.util.JsonUtil;
import com.telvivia.eask.util.Logger;
import com.telvivia.eask.util.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * Two actions reach this receiver:
 * "com.telvivia.eask.bbs_notify_click", a tap on the new-message notification of
 * NewMessagePoller (extras "as" and "ps"), opens BbsMsgActivity, whose two tabs hold the private
 * messages and the forum replies;
 * "com.telvivia.eask.clock", the daily guide alarms MainActivity sets with AlarmHelper (extras
 * "id" and "intervalMillis"), posts a notification for one of the guides MainActivity stored in
 * the "zn_alerm_data" pref (a JSON array of {t: title, u: url, c: content}). Tapping it starts
 * the app with "alarm" and "alerm_zn_t/u/c", which SplashActivity hands on to MainActivity to
 * open the guide page.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("AlarmReceiver", "" + action);
        if ("com.telvivia.eask.bbs_notify_click".equals(action)) {
            Intent msgIntent = new Intent(context, BbsMsgActivity.class);
            // A receiver's Context is not an Activity, so NEW_TASK is needed for startActivity to
            // work from here.
            msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(msgIntent);
        } else if ("com.telvivia.eask.clock".equals(action)) {
            // A missing id extra becomes 0, which then serves as both the notification id and the
            // PendingIntent request code.
            showGuideNotification(context, intent.getIntExtra("id", 0));
            // From KitKat on AlarmHelper's alarm fires only once, so the next day's one is set
            // here.
            long interval = intent.getLongExtra("intervalMillis", 0);
            // The copied intent keeps the action and both extras, so each firing schedules the
            // next in turn. An interval of 0 or less, including a missing extra, ends the chain.
            // This runs after showGuideNotification returns, so an empty guide list does not stop
            // the rescheduling.
            if (interval > 0) {
                AlarmHelper.setClockAlarm(context, System.currentTimeMillis() + interval, new Intent(intent));
            }
        }
    }

    private void showGuideNotification(Context context, int id) {
        try {
            String data = Prefs.getString3(context, "zn_alerm_data");
            // Nothing stored means no notification is shown.
            if (data.isEmpty()) {
                return;
            }
            JSONArray array = new JSONArray(data);
            if (array.length() == 0) {
                return;
            }
            // Picks an index in [0, length); for example, 5 guides give 0 to 4. The length check
            // above is needed because nextInt(0) throws.
            JSONObject guide = array.getJSONObject(new Random().nextInt(array.length()));
            String title = JsonUtil.optString(guide, "t");
            String url = JsonUtil.optString(guide, "u");
            String content = JsonUtil.optString(guide, "c");

            Intent targetIntent = new Intent(context, SplashActivity.class);
            targetIntent.putExtra("alarm", true);
            targetIntent.putExtra("alerm_zn_t", title);
            targetIntent.putExtra("alerm_zn_u", url);
            targetIntent.putExtra("alerm_zn_c", content);
            // CLEAR_TOP closes any activities above an existing SplashActivity in its task before
            // the intent is delivered.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Notification.Builder builder = new Notification.Builder(context);
            // Above API level 20 a separate small-icon drawable is used; at 20 and below, the
            // launcher icon is used.
            if (Build.VERSION.SDK_INT > 20) {
                builder.setSmallIcon(R.drawable.logo_5_0);
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            // An empty guide title falls back to a fixed title text.
            builder.setContentTitle(title.isEmpty() ? "e问答" : title);
            builder.setContentText(content);
            builder.setWhen(System.currentTimeMillis());
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            // Using id as the request code keeps PendingIntents for different ids apart, and
            // FLAG_UPDATE_CURRENT makes a reused id carry this guide's extras rather than earlier
            // ones.
            builder.setContentIntent(PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under an id that is already showing replaces that notification instead of
            // adding another.
            notificationManager.notify(id, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
