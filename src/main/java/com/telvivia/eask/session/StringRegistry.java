package com.telvivia.eask.session;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a process-wide static set of strings: register adds one, a repeated string is stored once,
 * and isRegistered tests membership.
 */
public class StringRegistry {
    private static Set<String> entries = new HashSet<>();
    public static void register(String entry) {
        entries.add(entry);
    }
    public static boolean isRegistered(String entryId) {
        return entries.contains(entryId);
    }
}
