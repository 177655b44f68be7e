/*
 * Holds one process-wide set of strings behind an eagerly created singleton; adding and clearing
 * lock that instance, and a duplicate add leaves the set unchanged.
 */
package com.telvivia.eask.session;

import java.util.HashSet;

public class EntryStore {
    private static EntryStore instance = new EntryStore();

    public static EntryStore getInstance() {
        return instance;
    }

    private HashSet<String> entries = new HashSet<>();

    public synchronized void clearEntries() {
        entries.clear();
    }

    public synchronized void addEntry(String uuid) {
        entries.add(uuid);
    }
}
