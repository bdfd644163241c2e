/*
 * Pairs a VideoDownloadTask with an int id so the two can be kept together; it has only plain
 * getters and setters.
 */
package com.prironia.apphub.video.downloader.state;

import com.prironia.apphub.video.downloader.download.VideoDownloadTask;

public class DownloadTaskHolder {
    private VideoDownloadTask async;
    private int id;

    public DownloadTaskHolder(VideoDownloadTask async, int id) {
        this.async = async;
        this.id = id;
    }

    public VideoDownloadTask getAsync() {
        return async;
    }

    public void setAsync(VideoDownloadTask async) {
        this.async = async;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
