/*
 * Holds the data of one audio track as plain fields with getters and setters; PlayerService reads
 * its URL for playback. downloaded and favorite start false, duration and sourceId start at zero,
 * and the string fields stay null until set. Implementing Serializable lets instances be written
 * with Java serialization.
 */
package com.telvivia.eask.mp3;

import java.io.Serializable;

public class Track implements Serializable {
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    private boolean downloaded = false;
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private int duration;

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    private boolean favorite = false;
    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    private int sourceId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String name;
    private String imageUrl;
    private String author;
    private String title;
    /**
     * url is the address PlayerService hands to CacheProxy.getProxyUrl before playback, so it must
     * name a source MediaPlayer can open once proxied.
     */
    private String url;
}
