/*
 * Receives media scanner callbacks after a file delete; it does nothing on connection and logs
 * each scanned path when a scan completes.
 */
package com.prironia.apphub.video.downloader;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class RefreshDataListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final DeleteClickListener clickListener;

    RefreshDataListener(DeleteClickListener listener) {
        clickListener=listener;

    }

    @Override
    public void onMediaScannerConnected() {

    }

    @Override
    public void onScanCompleted(String s, Uri uri) {
        Log.d("Video path: ",s);
    }
}
