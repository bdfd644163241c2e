package com.prironia.apphub.video.downloader.download;

import android.content.Context;

import com.prironia.apphub.video.downloader.utils.AppUtils;

import java.io.File;
import java.io.IOException;

/**
 * Creates the files that downloads are written to, in AppUtils.folder_path.
 */
public class VideoFileManager {
    private static VideoFileManager instance;

    private VideoFileManager() {
    }

    public static synchronized VideoFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoFileManager();
        }
        return instance;
    }

    /**
     * Creates a new empty file named after the title. Characters a file name can't hold become
     * "_", and a number is added when that name is taken, so no existing file is reused.
     */
    public synchronized File createVideoFileWithName(String title, String extension) throws IOException {
        File folder = new File(AppUtils.folder_path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        String name = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            name = "video";
        }
        File file = new File(folder, name + extension);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(folder, name + "_" + i + extension);
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
