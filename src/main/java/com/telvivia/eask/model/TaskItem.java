/*
 * Plain holder of a string, a long and an int with getters and setters and no checks. label stays
 * null until set, while dueDate and priority read 0.
 */
package com.telvivia.eask.model;

/**
 * A search history entry (table search_history): label the keyword, dueDate the search time,
 * priority the row id.
 */
public class TaskItem {

    private String label;
    private long dueDate;
    private int priority;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getDueDate() {
        return dueDate;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
