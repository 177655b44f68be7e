/*
 * Schedules and cancels wake-up broadcasts for clock reminders through AlarmManager. Both methods
 * build a broadcast PendingIntent with the same action and use the reminder id as the request
 * code, so cancelClockAlarm looks an alarm up by that action and id.
 */
package com.telvivia.eask.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmHelper {

	public static void setClockAlarm(Context context, long triggerAtTime, Intent intent) {
		intent.setAction("com.telvivia.eask.clock");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The "id" extra becomes the request code, defaulting to 0. FLAG_UPDATE_CURRENT keeps an
		// existing matching PendingIntent but swaps in this intent's extras.
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(context, intent.getIntExtra("id", 0), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long interval = intent.getLongExtra("intervalMillis", 0);

        // From KitKat on, interval is passed to setWindow as a delivery window length, not a
        // repeat period, so the alarm fires once between triggerAtTime and triggerAtTime +
        // interval. Below KitKat, a nonzero interval makes the alarm repeat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setWindow(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, pendingIntent);
        } else {
			if (interval == 0) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
			} else {
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, pendingIntent);
			}
		}
	}

	public static void cancelClockAlarm(Context context, int id) {
		Intent intent = new Intent("com.telvivia.eask.clock");
		// FLAG_CANCEL_CURRENT drops any matching PendingIntent and creates a fresh one with the
		// same identity, which is then enough for AlarmManager.cancel to match the scheduled
		// alarm.
		PendingIntent pendingIntent =
				PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

}
