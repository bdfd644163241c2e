/*
 * Runs real downloads against the local test server and checks the saved file, the notification
 * and the toast. The download helper starts a task the way VideoSearchActivity does and registers
 * it in listAsync. tapNotification then replays the notification's cancel intent through the
 * activity the manifest declares for it. The notification id is taken from the shared static
 * counter, so notification() and tapNotification() always refer to the most recently started
 * download.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.prironia.apphub.video.downloader.download.VideoDownloadTask;
import com.prironia.apphub.video.downloader.download.VideoFileManager;
import com.prironia.apphub.video.downloader.state.DownloadTaskHolder;
import com.prironia.apphub.video.downloader.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class DownloadTaskTest extends AppTestBase {

    /** Starts a download the way VideoSearchActivity.downloadVideo does below Android M. */
    private VideoDownloadTask download(String title, String url) {
        // Bumping the shared counter first gives the task, the notification and the holder the
        // same id.
        VideoSearchActivity.ID_NOTIFICATION += 1;
        VideoDownloadTask task = new VideoDownloadTask(app, VideoSearchActivity.ID_NOTIFICATION, title, url);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The holder is registered under the same id so that the cancel activity can find this
        // task.
        VideoSearchActivity.listAsync.add(new DownloadTaskHolder(task, VideoSearchActivity.ID_NOTIFICATION));
        return task;
    }

    private void finish(VideoDownloadTask task) throws Exception {
        // The task runs on the thread pool, so the test waits for it to reach FINISHED.
        TestServer.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(VideoSearchActivity.ID_NOTIFICATION);
    }

    /** Taps the running download's notification, as the system starts its content intent. */
    private Activity tapNotification() throws Exception {
        // The content intent's saved Intent is what the system would deliver when the notification
        // is tapped.
        Intent cancel = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("CANCEL_ACTION", cancel.getAction());
        String receiver = app.getPackageManager().resolveActivity(cancel, 0).activityInfo.name;
        // create() runs onCreate only, and that is where the cancel work happens.
        return Robolectric.buildActivity(Class.forName(receiver).asSubclass(Activity.class), cancel).create().get();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private File[] savedFiles() {
        File[] files = new File(AppUtils.folder_path).listFiles();
        // listFiles gives null when the folder was never made, which counts here as no files.
        return files == null ? new File[0] : files;
    }

    @Test
    public void aDownloadSavesExactlyTheServedBytesAndSaysSo() throws Exception {
        // 700 KiB of random bytes. The seed of 1 makes the content the same on every run.
        byte[] video = new byte[700 * 1024];
        new Random(1).nextBytes(video);
        VideoDownloadTask task = download("My clip", server.put("/clip.mp4", 200, "video/mp4", video));
        finish(task);

        // The file name is the title plus ".mp4", because the folder starts empty.
        File saved = new File(AppUtils.folder_path, "My clip.mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertEquals(app.getString(R.string.download_success), text(notification()));
        // A successful download's toast shows the saved file's path.
        assertEquals(saved.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadSaysSoAndLeavesNoFile() throws Exception {
        // Nothing was put at "/gone.mp4" in this test, so the download fails at the server.
        finish(download("Gone", server.url("/gone.mp4")));
        assertEquals(app.getString(R.string.download_failure), text(notification()));
        assertEquals(app.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedFiles().length);

        // A connection to port 1 on localhost is refused, which is a failure before any response.
        finish(download("Refused", "http://127.0.0.1:1/refused.mp4"));
        assertEquals(0, savedFiles().length);
    }

    @Test
    public void theNotificationsCancelIntentStopsTheTaskAndRemovesItsFile() throws Exception {
        // Holders from earlier tests are cleared, so the empty check later concerns this task
        // alone.
        VideoSearchActivity.listAsync.clear();
        server.pages.put("/slow.mp4", new TestServer.Page(200, "video/mp4", new byte[2 * 1024 * 1024], 40));
        VideoDownloadTask task = download("Slow", server.url("/slow.mp4"));
        File file = new File(AppUtils.folder_path, "Slow.mp4");
        // The test waits until bytes are written, so the cancel comes while the download is still
        // running.
        TestServer.await(() -> file.length() > 0);

        Activity cancelScreen = tapNotification();
        assertTrue(task.isCancelled());
        assertTrue(cancelScreen.isFinishing());
        assertFalse(file.exists());
        assertTrue(VideoSearchActivity.listAsync.isEmpty());
        TestServer.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        // This gives the task time to finish its own steps, then runs the main-thread work it
        // posted, to show that the file stays deleted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
    }

    @Test
    public void aDownloadCancelledBeforeItsFirstByteLeavesNoFile() throws Exception {
        server.pages.put("/late.mp4", new TestServer.Page(200, "video/mp4", new byte[16384], 1500));
        VideoDownloadTask task = download("Late", server.url("/late.mp4"));
        tapNotification();
        finish(task);
        assertFalse(new File(AppUtils.folder_path, "Late.mp4").exists());
    }

    /**
     * The second "Same" gets "Same_1.mp4". Each of / : * ? " < > | becomes "_", so the odd title
     * gives "a_b_c______.mp4", which stays directly in the folder.
     */
    @Test
    public void eachDownloadGetsANewFileEvenForOneTitleOrAnOddOne() throws Exception {
        VideoFileManager files = VideoFileManager.getInstance(app);
        File first = files.createVideoFileWithName("Same", ".mp4");
        File second = files.createVideoFileWithName("Same", ".mp4");
        assertNotEquals(first, second);
        File odd = files.createVideoFileWithName("a/b:c*?\"<>|", ".mp4");
        assertTrue(first.exists() && second.exists() && odd.exists());
        assertEquals(new File(AppUtils.folder_path), odd.getParentFile());
    }
}
