/*
 * Holds no state and ignores the context it is built with, so every instance behaves the same.
 */
package com.telvivia.eask.cache;

import android.content.Context;

/**
 * Stands where the local caching proxy for audio sits (PlayerService plays through
 * getProxyUrl). No proxy server runs here: getProxyUrl gives the url unchanged, so the player
 * streams straight from it, and shutdown has nothing to stop.
 */
public class CacheProxy {

    public CacheProxy(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public void shutdown() {
    }
}
