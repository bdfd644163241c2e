/*
 * Holds one saved file for the gallery: its display name, file name, content Uri, path and
 * duration text, filled in through setters. The name and file name have setters only.
 */
package com.prironia.apphub.video.downloader.model;

import android.net.Uri;

/**
 * One saved file as the gallery shows it.
 */
public class VideoItem {
    private String name;
    private String filename;
    private Uri uri;
    private String path;
    /**
     * Text of the video's length, such as "1:05"; it stays null until it is set.
     */
    private String duration;

    public void setName(String name) {
        this.name = name;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
