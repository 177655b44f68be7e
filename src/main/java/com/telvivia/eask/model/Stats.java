/*
 * Plain holder of two ints and a long with getters and setters and no checks. Every field starts
 * at 0 until set, and the primitive timestamp is never null.
 */
package com.telvivia.eask.model;

/**
 * A fetal-movement record (table taidong): count is the row id, score the movements counted,
 * timestamp the start time in ms.
 */
public class Stats {

    private int count;
    private int score;
    private long timestamp;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
