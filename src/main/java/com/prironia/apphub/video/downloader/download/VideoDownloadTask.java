/*
 * Downloads a video from a URL into a local file on AsyncTask's background thread and shows its
 * progress in a status-bar notification keyed by the task id. onPreExecute gets the target file
 * from VideoFileManager and sets up the notification, through a per-task channel on API 26 and up
 * or a plain builder below. doInBackground streams the response into pathVideo, reposting that
 * notification with a percentage, and returns "OK", or null on any exception. onPostExecute turns
 * the notification into a success or failure message and then scans or deletes the file, while
 * onCancelled only deletes it. pathVideo, manager and the builder for the running API level are
 * set in onPreExecute, so it must run before the other callbacks.
 */
package com.prironia.apphub.video.downloader.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.prironia.apphub.video.downloader.GalleryActivity;
import com.prironia.apphub.video.downloader.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadTask extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private String strUrl;
    private String title;
    /**
     * Keeps its empty default if the file cannot be created in onPreExecute; writing, scanning and
     * deleting all use this path.
     */
    private String pathVideo = "";
    private int id;
    /**
     * Set only on API 26 and up; builder is its counterpart for older versions, and a task sets
     * just one of the two.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager manager;
    private NotificationChannel mChannel;
    private NotificationCompat.Builder builder;

    public VideoDownloadTask(Context mContext, int id, String title, String strUrl) {
        this.mContext = mContext;
        this.id = id;
        this.title = title;
        this.strUrl = strUrl;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // A failure here is only logged and the task carries on with pathVideo at its initial
            // value.
            File file = VideoFileManager.getInstance(mContext).createVideoFileWithName(title, ".mp4");
            pathVideo = file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The task id and file path travel as extras, so whatever receives this intent from a tap
        // on the progress notification can tell which download it refers to.
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("pathVideo", pathVideo);
        intent.setAction("CANCEL_ACTION");
        // Using id as the request code keeps each task's PendingIntent apart; with one shared
        // code, FLAG_UPDATE_CURRENT would replace the extras of another running download's intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Each task gets its own channel, named by the title and identified by
            // String.valueOf(id), which setChannelId below points the notification at.
            mChannel = new NotificationChannel(String.valueOf(id), title, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(mContext.getString(R.string.download));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(mContext, "id_download")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setBadgeIconType(R.mipmap.ic_launcher)
                    .setChannelId(String.valueOf(id))

                    .setSound(null)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title));

            // Posting under id means every later notify with the same id replaces this
            // notification rather than adding one.
            manager.notify(id, notificationBuilder.build());
        } else {


            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Below API 26 nothing is posted yet, so the first notification on this path appears
            // with the first progress update.
            builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setSound(null)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            URL url = new URL(strUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();

            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(pathVideo);

            byte data[] = new byte[80192];
            long total = 0;
            int count;
            // The counter must exceed 5 before a notify and then drops back to 0, so the
            // notification is rebuilt on every sixth read rather than on each one.
            int skipNotificationLimit = 5;
            int skipNotificationCounter = 0;
            int progress;
            while ((count = input.read(data)) != -1) {
                total += count;
                skipNotificationCounter++;
                if (skipNotificationCounter > skipNotificationLimit) {
                    // total is a long, so total * 100 cannot overflow int for files beyond about
                    // 21 MB; for example, 480,000 of 1,000,000 bytes gives 48.
                    progress = (int) ((total * 100) / fileLength);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setProgress(100, progress, false);
                        notificationBuilder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                        manager.notify(id, notificationBuilder.build());
                    } else {
                        builder.setProgress(100, progress, false);
                        builder.setContentText(mContext.getString(R.string.download) + " " + progress + "%");
                        manager.notify(id, builder.build());
                    }
                    skipNotificationCounter = 0;
                }

                output.write(data, 0, count);

                // Cancellation is checked once per read, after the chunk is written, so the loop
                // stops with a partial file, closes the streams and still returns "OK"; AsyncTask
                // then calls onCancelled rather than onPostExecute.
                if(isCancelled()){
                    break;
                }
            }
            output.flush();
            output.close();
            input.close();
            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, so the success or failure
     * notification does not happen. doInBackground has returned by now, so the file's last write
     * is over and deleting it here leaves nothing behind, whenever the cancel came.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        VideoFileManager.deleteFile(pathVideo);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel and builder are rebuilt here instead of reused, and tapping the
            // notification now opens GalleryActivity instead of sending the intent carrying the id
            // and path.
            manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mChannel = new NotificationChannel(String.valueOf(id), title, NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription(mContext.getString(R.string.download));
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(mContext, "id_download")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setBadgeIconType(R.mipmap.ic_launcher)
                    .setChannelId(String.valueOf(id))
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(mContext, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSound(null)
                    .setAutoCancel(true)
                    .setColor(mContext.getResources().getColor(R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(title));

            // This first post shows only the plain download text; the branch below reposts under
            // the same id at once with the outcome.
            manager.notify(id, notificationBuilder.build());
            if (s != null) {
                notificationBuilder.setContentText(mContext.getString(R.string.download_success));
                // A max of 0 removes the progress bar left by doInBackground.
                notificationBuilder.setProgress(0, 0, false);
                manager.notify(id, notificationBuilder.build());
                Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
                // Adds the new file to the media index so gallery apps can list it; the failure
                // branch deletes the file instead.
                MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);

            } else {
                notificationBuilder.setContentText(mContext.getString(R.string.download_failure));
                notificationBuilder.setProgress(0, 0, false);
                manager.notify(id, notificationBuilder.build());
                Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
                VideoFileManager.deleteFile(pathVideo);
            }
        } else {


            // This branch reuses manager from onPreExecute instead of fetching it again, so it
            // depends on onPreExecute having run.
            builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setSound(null)
                    .setContentText(mContext.getString(R.string.download))
                    .setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(mContext, GalleryActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true);
            if (s != null) {
                builder.setContentText(mContext.getString(R.string.download_success));
                builder.setProgress(0, 0, false);
                manager.notify(id, builder.build());
                Toast.makeText(mContext, pathVideo, Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(mContext, new String[]{pathVideo}, null, null);
            } else {
                builder.setContentText(mContext.getString(R.string.download_failure));
                builder.setProgress(0, 0, false);
                manager.notify(id, builder.build());
                Toast.makeText(mContext, mContext.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
                VideoFileManager.deleteFile(pathVideo);
            }
        }
    }
}
