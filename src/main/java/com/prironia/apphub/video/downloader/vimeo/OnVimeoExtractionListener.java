package com.prironia.apphub.video.downloader.vimeo;

/**
 * Receives the outcome of a Vimeo extraction: the video, or the cause of failure.
 */
public interface OnVimeoExtractionListener {

    // INVOKED WHEN EXTRACTION WAS SUCCESSFUL
    void onSuccess(VimeoVideo video);

    // INVOKED WHEN EXTRACTION FAILED
    void onFailure(Throwable throwable);

}
