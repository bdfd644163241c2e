/*
 * Cancels the download whose id arrives in the intent and deletes its partly written file. It
 * finds the task in the list VideoSearchActivity.listAsync, stops it, drops it from that list and
 * then closes at once without showing a screen.
 */
package com.prironia.apphub.video.downloader.download;

import android.app.Activity;
import android.os.Bundle;

import com.prironia.apphub.video.downloader.VideoSearchActivity;
import com.prironia.apphub.video.downloader.state.DownloadTaskHolder;

/**
 * Receives a download notification's CANCEL_ACTION: cancels the task with that id, deletes its
 * file and finishes without showing anything.
 */
public class CancelDownloadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "id" extra becomes -1, which matches no registered holder, so the loop only
        // finishes the activity.
        int id = getIntent().getIntExtra("id", -1);
        String pathVideo = getIntent().getStringExtra("pathVideo");
        for (DownloadTaskHolder holder : VideoSearchActivity.listAsync) {
            if (holder.getId() == id) {
                holder.getAsync().cancel(true);
                // The loop is left at once after this removal, so the iterator of the list being
                // changed is never used again.
                VideoSearchActivity.listAsync.remove(holder);
                // With no path or an empty path the task is still cancelled, but no file is
                // deleted.
                if (pathVideo != null && !pathVideo.isEmpty()) {
                    VideoFileManager.deleteFile(pathVideo);
                }
                break;
            }
        }
        // This is reached whether or not a task matched, so this activity never stays open.
        finish();
    }
}
