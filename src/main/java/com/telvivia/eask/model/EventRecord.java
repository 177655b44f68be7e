/*
 * Holds one record as plain mutable state with a getter and setter per field and no checks. The
 * two time-like fields are boxed and the two int fields are primitive, so these fields differ in
 * what an unset value looks like.
 */
package com.telvivia.eask.model;

/**
 * A local favourite (table favorite): createdAt is the shareId, title, summary the source url,
 * priority the type (-1 baike, -2 source page), note the html or page info, rating the uid,
 * updatedAt the time it was added.
 */
public class EventRecord {

    /**
     * Long rather than long, so createdAt and updatedAt stay null until set, and unboxing an unset
     * one into a long throws NullPointerException.
     */
    private Long createdAt;
    private String title;
    private String summary;
    /**
     * priority and rating are primitive, so an unset one reads 0, which is neither of the negative
     * type values.
     */
    private int priority;
    private String note;
    private int rating;
    private Long updatedAt;

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
