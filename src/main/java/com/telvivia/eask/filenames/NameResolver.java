package com.telvivia.eask.filenames;

/**
 * Maps a url to a file name.
 */
public interface NameResolver{
    /** return a file name for the url */
    String 	resolve(String url);
}
