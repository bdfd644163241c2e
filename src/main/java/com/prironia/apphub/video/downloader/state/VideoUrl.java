package com.prironia.apphub.video.downloader.state;

/**
 * A video found on a page: its URL and the size or quality label shown beside it.
 */
public class VideoUrl {
    private String url;
    private String size;

    public VideoUrl(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
