/*
 * Shows toasts through one shared Toast, so a new message replaces the text of the current toast
 * instead of stacking up. Every method ignores the message "nologin". Whichever call first creates
 * the toast fixes its context and duration. showLongToast gives a long toast only if it is that
 * first call, and it keeps whatever gravity an earlier call set.
 */
package com.telvivia.eask.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.telvivia.eask.application.BLYApplication;

public class ToastUtil {
	/**
	 * Created lazily and never reset. cancelToast hides the toast but keeps it for reuse.
	 */
	private static Toast currentToast = null;

	public static void showToast(Context context, String msg) {
		if (!msg.equals("nologin")) {
			if (currentToast == null) {
				currentToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			} else {
				// Reusing the toast keeps the duration it was created with.
				currentToast.setText(msg);
			}
			currentToast.setGravity(Gravity.CENTER, 0, 0);
			currentToast.show();
		}
	}

	public static void cancelToast() {
		if(currentToast != null) {
			currentToast.cancel();
		}
	}

	/**
	 * Uses the application instance as context, so the toast does not hold a reference to an
	 * activity.
	 */
	public static void showToast(String msg) {
		if (!msg.equals("nologin")) {
			if (currentToast == null) {
				currentToast = Toast.makeText(BLYApplication.getInstance(), msg, Toast.LENGTH_SHORT);
			} else {
				currentToast.setText(msg);
			}
			currentToast.setGravity(Gravity.CENTER, 0, 0);
			currentToast.show();
		}
	}

	public static void showToastWithGravity(String msg, int gravity) {
		if (!msg.equals("nologin")) {
			if (currentToast == null) {
				currentToast = Toast.makeText(BLYApplication.getInstance(), msg, Toast.LENGTH_SHORT);
			} else {
				currentToast.setText(msg);
			}
			currentToast.setGravity(gravity, 0, 0);
			currentToast.show();
		}
	}

	public static void showLongToast(String msg) {
		if (!msg.equals("nologin")) {
			if (currentToast == null) {
				currentToast = Toast.makeText(BLYApplication.getInstance(), msg, Toast.LENGTH_LONG);
			} else {
				currentToast.setText(msg);
			}
			// No gravity is set here, so the gravity from any earlier call stays.
			currentToast.show();
		}
	}
}
