/*
 * Holds the package-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.prironia.apphub.video.downloader;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.prironia.apphub.video.downloader.permission.C2D_MESSAGE";
    }
}
