/*
 * Byte source and sink contract with open, close and isOpen state; every operation except isOpen
 * can throw CacheException.
 */
package com.telvivia.eask.cache;

public interface DataSource {

    int read() throws CacheException;

    int readAt(byte[] buffer, long position, int type) throws CacheException;

    void write(byte[] buffer, int type) throws CacheException;

    void open() throws CacheException;

    void close() throws CacheException;

    boolean isOpen();
}
