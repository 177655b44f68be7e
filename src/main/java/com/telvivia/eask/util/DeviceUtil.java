/*
 * Detects the device vendor with case-insensitive substring checks on Build.MODEL and
 * Build.MANUFACTURER, each passed through TextUtil.trimOrEmpty first.
 */
package com.telvivia.eask.util;

import android.os.Build;

public class DeviceUtil {

    public static boolean isZte() {
        // Matches anywhere in the lowercased model string, not only at the start.
        return getModel().toLowerCase().indexOf("zte") != -1;
    }

    public static boolean isXiaomi() {
        return getManufacturer().toLowerCase().indexOf("xiaomi") != -1;
    }

    public static String getModel() {
        return TextUtil.trimOrEmpty(Build.MODEL);
    }

    public static String getManufacturer() {
        return TextUtil.trimOrEmpty(Build.MANUFACTURER);
    }
}
