/*
 * Turns a url of any length into a fixed-length file name by hashing its UTF-8 bytes.
 */
package com.telvivia.eask.cache;

import java.security.MessageDigest;

/**
 * Cache helpers.
 */
public class CacheUtils {

    /**
     * The MD5 of the url as 32 lowercase hex digits, used as the cached file's name.
     */
    public static String urlToName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps each byte to 0 to 255, and %02x pads to two digits, so 10
                // prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
