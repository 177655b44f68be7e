/*
 * Writes debug and info messages to the Android log under the single tag APP_TAG, with a bracketed
 * label in front of each. A String passed as the label object is used verbatim. Any other object
 * is replaced by its class's simple name, so callers can pass this.
 */
package com.telvivia.eask.util;

import android.util.Log;

/**
 * 日志工具类
 */

public class Logger {
    public final static String APP_TAG = "telvivia.eask";

    /**
     * Output debug information.
     */
    public static void logDebug(Object o, String message) {
        // o must not be null, or getClass throws; anonymous classes have an empty simple name and
        // print "[]".
        if (o.getClass().equals(String.class)) {
            Log.d(APP_TAG, "[" + o + "]" + message);
        } else {
            Log.d(APP_TAG, "[" + o.getClass().getSimpleName() + "]" + message);
        }
    }

    /**
     * Output debug values.
     */
    public static void logDebugValue(Object o, Object value) {
        // value is concatenated, so null prints as "null".
        if (o.getClass().equals(String.class)) {
            Log.d(APP_TAG, "[" + o + "]" + value);
        } else {
            Log.d(APP_TAG, "[" + o.getClass().getSimpleName() + "]" + value);
        }
    }

    /**
     * Output info values.
     */
    public static void logInfo(Object o, Object value) {
        // Same labeling as logDebug but at info level.
        if (o.getClass().equals(String.class)) {
            Log.i(APP_TAG, "[" + o + "]" + value);
        } else {
            Log.i(APP_TAG, "[" + o.getClass().getSimpleName() + "]" + value);
        }
    }

    /**
     * Output debug information.
     */
    public static void logDebugMessage(String message) {
        // No label prefix is added.
        Log.d(APP_TAG, message);
    }

    /**
     * Output debug information with labeled string.
     */
    public static void logDebugLabeled(Object label, String message) {
        // Same labeling rule as logDebug; label must not be null.
        if (label.getClass().equals(String.class)) {
            Log.d(APP_TAG, "[" + label + "]" + message);
        } else {
            Log.d(APP_TAG, "[" + label.getClass().getSimpleName() + "]" + message);
        }
    }

}
