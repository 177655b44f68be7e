/*
 * Reports whether the device has a connected active network by asking ConnectivityManager, with an
 * overload that uses the application object when no Context is at hand.
 */
package com.telvivia.eask.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvivia.eask.application.BLYApplication;

public class NetworkUtil {

    /**
     * True when the active network is connected. The form without a Context uses the application.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of throwing.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which also reads as offline; a network that is still
        // connecting reports false.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        // BLYApplication.getInstance() must return a live instance, or the getSystemService call
        // on it fails.
        return isNetworkAvailable(BLYApplication.getInstance());
    }
}
