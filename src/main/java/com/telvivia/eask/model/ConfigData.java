/*
 * Holds one record as plain mutable state: four strings and five ints, each with a matching getter
 * and setter and no validation or derived value. No constructor fills anything, so a partly filled
 * instance keeps null for any unset string and 0 for any unset int.
 */
package com.telvivia.eask.model;

/**
 * A food entry of ChiActivity: host the image url, region the page url, userName the
 * description, token the name, and the five tip levels t0–t4 (sortOrder, pageSize, retryCount,
 * columnCount, rowCount).
 */
public class ConfigData {

    /**
     * Each string setter stores the reference it is given, null included, and the getter hands
     * that same reference back.
     */
    private String host;
    private String region;
    private String userName;
    private String token;
    /**
     * These ints start at 0 rather than at a sentinel, so a level of 0 and a level never set read
     * the same.
     */
    private int sortOrder;
    private int pageSize;
    private int retryCount;
    private int columnCount;
    private int rowCount;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }
}
