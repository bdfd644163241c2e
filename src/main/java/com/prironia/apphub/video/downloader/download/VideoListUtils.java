package com.prironia.apphub.video.downloader.download;

import com.prironia.apphub.video.downloader.state.VideoUrl;

import java.util.List;

public class VideoListUtils {

    /**
     * True when the list already holds a video with the same URL, whatever its label.
     */
    public static boolean CheckExist(List<VideoUrl> list, VideoUrl videoUrl) {
        for (VideoUrl item : list) {
            if (item.getUrl().equals(videoUrl.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
