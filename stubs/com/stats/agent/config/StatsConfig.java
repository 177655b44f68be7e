// Stand-in for the analytics agent's config: setCatchUncaughtExceptions does nothing.
package com.stats.agent.config;

public class StatsConfig {

    public static void setCatchUncaughtExceptions(boolean enabled) {
    }
}
