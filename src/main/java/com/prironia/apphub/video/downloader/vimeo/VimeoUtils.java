package com.prironia.apphub.video.downloader.vimeo;

public class VimeoUtils {

    /**
     * True when every character is a digit; an empty text has none that isn't.
     */
    public static boolean isDigitsOnly(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
