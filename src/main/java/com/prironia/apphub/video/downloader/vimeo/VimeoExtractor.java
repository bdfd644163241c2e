/*
 * Turns a Vimeo page URL into a VimeoVideo. VimeoParser checks the URL and gives its id. A new
 * background thread then downloads the player config JSON, sending the referrer if one is given,
 * and parses it. Every outcome, including an invalid URL and HTTP, IO or JSON errors, reaches the
 * listener only through deliver. deliver posts it to the main looper, so onSuccess or onFailure
 * always runs on the main thread and never within the caller's call.
 */
package com.prironia.apphub.video.downloader.vimeo;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the player config of a Vimeo video and hands the parsed video, or the failure, to the
 * listener on the main thread.
 */
public class VimeoExtractor {
    /**
     * Where player configs are fetched from: baseUrl + id + "/config".
     */
    public static String baseUrl = "https://player.vimeo.com/video/";
    private static VimeoExtractor instance;

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    public void fetchVideoWithURL(String url, final String referrer, final OnVimeoExtractionListener listener) {
        // Made on the calling thread, but bound to the main looper, so callers on any thread get
        // main-thread callbacks.
        final Handler handler = new Handler(Looper.getMainLooper());
        VimeoParser parser = new VimeoParser(url);
        if (!parser.isVimeoURLValid()) {
            // Even this early failure is posted rather than called directly, so the listener is
            // never run before fetchVideoWithURL returns.
            deliver(handler, listener, null, new IllegalArgumentException("Not a Vimeo video URL: " + url));
            return;
        }
        final String configUrl = baseUrl + parser.getExtractedIdentifier() + "/config";
        new Thread() {
            public void run() {
                try {
                    // JSON parsing runs inside this try as well, so a config with a missing key is
                    // reported through onFailure.
                    deliver(handler, listener, new VimeoVideo(fetch(configUrl, referrer)), null);
                } catch (Exception e) {
                    deliver(handler, listener, null, e);
                }
            }
        }.start();
    }

    private static String fetch(String configUrl, String referrer) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
        if (referrer != null) {
            connection.setRequestProperty("Referer", referrer);
        }
        try {
            // Any status other than 200, redirects included, fails with the code and URL in the
            // message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + configUrl);
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
            // The body is decoded as UTF-8, whatever charset the response declares.
            return output.toString("UTF-8");
        } finally {
            // The connection is released on success and on every exception.
            connection.disconnect();
        }
    }

    /**
     * A null error selects onSuccess. A non-null error selects onFailure, and the video is then
     * ignored.
     */
    private static void deliver(Handler handler, final OnVimeoExtractionListener listener, final VimeoVideo video, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(video);
                } else {
                    listener.onFailure(error);
                }
            }
        });
    }
}
