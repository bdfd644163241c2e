package com.prironia.apphub.video.downloader.vimeo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A video read from Vimeo's player config JSON: its owner and one stream URL per quality.
 */
public class VimeoVideo {
    private final VimeoUser videoUser;
    private final Map<String, String> streams = new HashMap<>();

    VimeoVideo(String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        JSONObject owner = config.getJSONObject("video").optJSONObject("owner");
        videoUser = new VimeoUser(owner != null ? owner : new JSONObject());
        JSONArray progressive = config.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
        for (int i = 0; i < progressive.length(); i++) {
            JSONObject file = progressive.getJSONObject(i);
            streams.put(file.getString("quality"), file.getString("url"));
        }
    }

    /**
     * Quality ("1080p", "720p", ...) to stream URL.
     */
    public Map<String, String> getStreams() {
        return streams;
    }
}
