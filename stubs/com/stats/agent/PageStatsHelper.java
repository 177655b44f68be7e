// Stand-in for the analytics agent (obfuscated com.d.a.b_2, Umeng MobclickAgent-like): page, event
// and error reports; nothing is sent, every call does nothing.
package com.stats.agent;

import android.content.Context;

public class PageStatsHelper {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    public static void onKillProcess(Context context) {
    }
}
