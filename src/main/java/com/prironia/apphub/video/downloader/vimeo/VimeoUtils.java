package com.prironia.apphub.video.downloader.vimeo;

import android.text.TextUtils;

public class VimeoUtils {

    /**
     * True when every character is a digit; an empty text has none that isn't.
     */
    public static boolean isDigitsOnly(String text) {
        return TextUtils.isDigitsOnly(text);
    }
}
