package com.telvivia.eask.filenames;

import android.text.TextUtils;

import com.telvivia.eask.cache.CacheUtils;

/**
 * Resolves a URL string into a file name derived from the URL, with an
 * extension of the original URL ending.
 */
public class UrlFileNamer implements NameResolver {	
    /**
     * The name part comes from CacheUtils.urlToName; the URL's own extension is appended only when
     * one is found.
     */
    @Override
    public String resolve(String url){
        String extension 		= extractExtension(url);
        String resolvedFileName	= CacheUtils.urlToName(url);
        // With no usable extension the bare derived name is returned, with no trailing dot.
        if(!TextUtils.isEmpty(extension)){
            resolvedFileName += "." + extension;
        }
        return resolvedFileName;	
    }

    /**
     * <p>Given a URL, extract a hopefully valid extension from the URL.</p>
     * 
     * @param url The full URL
     * @return output A string representing the extracted extension
     */
    private String extractExtension(String url) {
        // A dot before the last slash belongs to a host or directory, not to the file, so it is
        // rejected.
        int dot = url.lastIndexOf('.');
        int sep = url.lastIndexOf('/');
        // Accepts an extension of at most four characters: "a/b.mp3" has length 7 and dot 3, and 3
        // + 6 > 7 gives "mp3". A five-character ending such as ".jpeg1" fails the test, and a URL
        // ending in "." yields "".
        return (
                dot != -1 
                && dot > sep
                && (dot + 2 + 4) > url.length()
        ) ? url.substring(dot + 1, url.length()) : "";
    }
}
