/*
 * Treats the text after a URL's last "/" as its identifier and counts the URL valid only when that
 * text is non-empty and VimeoUtils.isDigitsOnly accepts it.
 */
package com.prironia.apphub.video.downloader.vimeo;

import org.jetbrains.annotations.NotNull;

public class VimeoParser {

    private String url;

    public VimeoParser(@NotNull String url) {
        this.url = url;
    }

    ///////////////////////////////////////////////////////////////////////////
    // FUNCTION METHODS
    ///////////////////////////////////////////////////////////////////////////

    public boolean isVimeoURLValid() {

        String identifier = getExtractedIdentifier();
        return identifier.length() > 0 && VimeoUtils.isDigitsOnly(identifier);
    }

    public String getExtractedIdentifier() {

        String[] parts = url.split("/");
        int numParts = parts.length;

        // Only a URL made entirely of slashes splits into zero parts, since String.split drops
        // trailing empty strings.
        if (numParts == 0)
            return "";

        return parts[numParts - 1];
    }

    ///////////////////////////////////////////////////////////////////////////
    // GETTERS
    ///////////////////////////////////////////////////////////////////////////

    public String getUrl() {
        return url;
    }

}
