/*
 * Forwards a named event to the stats agent, printing and swallowing any exception it throws.
 */
package com.telvivia.eask.util;

import android.content.Context;

public class AnalyticsHelper {

    public static void onEvent(Context context, String event) {
        try {
            com.stats.agent.PageStatsHelper.onEvent(context, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
