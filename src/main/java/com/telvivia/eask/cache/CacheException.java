/*
 * A checked exception that carries only a message and no cause.
 */
package com.telvivia.eask.cache;

/**
 * Failure of a cache DataSource operation.
 */
public class CacheException extends Exception {

    public CacheException(String message) {
        super(message);
    }
}
