/*
 * Tests the browser screen against the local test server. The screen loads typed addresses or
 * turns them into searches, spots downloadable videos on pages and offers them for download.
 * Robolectric's WebView loads nothing itself, so the tests call the activity's WebViewClient
 * callbacks directly with server addresses: page started and finished, resource loaded and history
 * updated. They then wait, through awaitProbes, for the app's background requests and for results
 * posted to the main looper. The download button's dialog shows a message for one found video, a
 * picker list for several streams and the notice text when nothing was found, and the helpers read
 * each form back.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prironia.apphub.video.downloader.utils.AppUtils;
import com.prironia.apphub.video.downloader.vimeo.VimeoExtractor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class VideoSearchTest extends AppTestBase {
    private VideoSearchActivity browser;
    private WebView webView;

    /**
     * Each call builds a new activity and rebinds the fields, so a second call acts on a fresh
     * screen that reads the same preferences.
     */
    private void start() {
        browser = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        webView = browser.findViewById(R.id.webView);
    }

    /**
     * The client the activity installed; calling it is how the tests stand in for page events.
     */
    private WebViewClient page() {
        return shadowOf(webView).getWebViewClient();
    }

    private void submit(String text) {
        ((EditText) browser.findViewById(R.id.edit_search)).setText(text);
        browser.findViewById(R.id.img_search).performClick();
    }

    /**
     * Polled because choosing between loading and searching checks the address over the network
     * first.
     */
    private void awaitLoaded(String url) throws Exception {
        TestServer.await(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    /** Submits the address, waits for it to load and starts the page, as the WebView would. */
    private void open(String url) throws Exception {
        submit(url);
        awaitLoaded(url);
        page().onPageStarted(webView, url, null);
    }

    /** Waits until the page's probes of each path have been answered and handled. */
    private void awaitProbes(String... paths) throws Exception {
        // Each path must have been requested at least once.
        TestServer.await(() -> {
            for (String path : paths) {
                if (server.hits(path) == 0) {
                    return false;
                }
            }
            return true;
        });
        // A counted request does not mean its answer has been read and posted. The pause gives it
        // that time, and the idle then runs what was posted.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog tapDownload() {
        browser.findViewById(R.id.fab_download).performClick();
        // Returns whichever dialog the button opened: a message, a picker or the notice.
        return ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Depth-first search for the first ListView in the dialog's view tree; returns null when there
     * is none.
     */
    private static ListView pickerList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = pickerList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = list.getAdapter().getItem(i).toString();
            // Keeps only the text after the last " - "; for example, a row ending in " - 720p"
            // adds "720p;".
            rows.append(row.substring(row.lastIndexOf(" - ") + 3)).append(';');
        }
        return rows.toString();
    }

    private String pickerRows() {
        return rows(pickerList(tapDownload().getWindow().getDecorView()));
    }

    private String servePage(String path) {
        return server.put(path, "text/html", "<html></html>");
    }

    private String serveVideo(String path, int bytes) {
        // A body of the given number of zero bytes, so its size is exactly that many bytes.
        return server.put(path, 200, "video/mp4", new byte[bytes]);
    }

    /** Starts a page that loads one 0.3 MB video and returns the video's address. */
    private String pageWithVideo() {
        String video = serveVideo("/clip.mp4", 300 * 1024);
        // A new page must start before any resource is reported, since starting a page clears the
        // list.
        page().onPageStarted(webView, servePage("/page"), null);
        page().onLoadResource(webView, video);
        return video;
    }

    @Test
    public void aReachableAddressLoadsAsIsAndAnythingElseBecomesASearch() throws Exception {
        start();
        // A page that answers 200 is loaded as typed, and the start screen gives way to the
        // WebView.
        String url = servePage("/page");
        submit(url);
        awaitLoaded(url);
        assertEquals(View.GONE, browser.findViewById(R.id.default_screen).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A 404 address becomes a search instead, here entered through the keyboard's search
        // action.
        String missing = server.url("/missing");
        EditText search = browser.findViewById(R.id.edit_search);
        search.setText(missing);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitLoaded(AppUtils.getGoogleSearchUrl(missing));

        // Port 1 refuses the connection, which also turns the text into a search.
        submit("127.0.0.1:1/refused");
        awaitLoaded(AppUtils.getGoogleSearchUrl("127.0.0.1:1/refused"));
    }

    @Test
    public void offlineTheSearchAndTheSiteTilesShowTheNoConnectionDialogAndLoadNothing() {
        start();
        setOnline(false);
        submit(servePage("/page"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(browser.getString(R.string.no_internet_connection), message(dialog));
        dialog.dismiss();
        browser.findViewById(R.id.lyt_google).performClick();
        // The site tile also opens the dialog while offline.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Idles so that any load the tap posted would have run before the check that nothing was
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void videosAboveATenthOfAMegabyteAreSpottedOnceAndANewPageClearsThem() throws Exception {
        start();
        String big = serveVideo("/big.mp4", 300 * 1024);
        String small = serveVideo("/small.mp4", 50 * 1024);
        String html = servePage("/frame.html");
        page().onPageStarted(webView, servePage("/page"), null);
        // big is reported twice, small is 51,200 bytes and the HTML is not a video.
        for (String resource : new String[]{big, small, html, big}) {
            page().onLoadResource(webView, resource);
        }
        awaitProbes("/big.mp4", "/small.mp4", "/frame.html");
        // The result shows as a single message: the 307,200-byte file appears as 0.2 MB, so both
        // the small file and the repeat were left out.
        assertTrue(message(tapDownload()).endsWith(" - 0.2 MB"));

        // Starting another page empties the list, which brings back the notice.
        page().onPageStarted(webView, servePage("/next"), null);
        assertEquals(browser.getString(R.string.tv_notice), message(tapDownload()));
    }

    @Test
    public void aProbedVideoIsListedOnTheMainThreadOnly() throws Exception {
        start();
        pageWithVideo();
        // Waits for the probe's answer without running the main looper.
        for (long end = System.currentTimeMillis() + 10000; server.hits("/clip.mp4") == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(600);
        // The answer has arrived, but until the main looper runs, the list is still empty.
        assertEquals(browser.getString(R.string.tv_notice), message(tapDownload()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(message(tapDownload()).endsWith(" - 0.2 MB"));
    }

    @Test
    public void aScreenOpenedOfflineSpotsVideosOnceTheConnectionIsBack() throws Exception {
        setOnline(false);
        start();
        // Dismisses the no-connection dialog shown by the offline start.
        ShadowDialog.getLatestDialog().dismiss();
        setOnline(true);
        pageWithVideo();
        awaitProbes("/clip.mp4");
        assertTrue(message(tapDownload()).endsWith(" - 0.2 MB"));
    }

    @Test
    public void aDailymotionPageListsEachQualityItHasAndABadAddressIsToasted() throws Exception {
        start();
        // Each quality has an m3u8 entry and an mp4 entry; the picker lists one row per quality,
        // in the page's order.
        String url = server.put("/dailymotion.com/video/x1", "text/html", "<script>var c={\"metadata\":{\"qualities\":{"
                + "\"360\":[{\"url\":\"http://h/m3u8\"},{\"url\":\"http://h/360.mp4\"}],"
                + "\"720\":[{\"url\":\"http://h/m3u8\"},{\"url\":\"http://h/720.mp4\"}],"
                + "\"1080\":[{\"url\":\"http://h/m3u8\"},{\"url\":\"http://h/1080.mp4\"}]}}};</script>");
        // An address ending in dailymotion.com/video/ plus an id makes the history callback fetch
        // the page and read its qualities.
        page().doUpdateVisitedHistory(webView, url, false);
        awaitProbes("/dailymotion.com/video/x1");
        assertEquals("360p;720p;1080p;", pickerRows());

        // An address with no scheme or host cannot be fetched, so a toast asks to check it.
        page().doUpdateVisitedHistory(webView, "dailymotion.com/video/x2", false);
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
    }

    private String serveVimeoConfig(String id, String lastStream) {
        // Points the extractor at the local server, so the config for an id is served from
        // /vimeo/<id>/config.
        VimeoExtractor.baseUrl = server.url("/vimeo/");
        // The streams are listed out of quality order, and the caller supplies the last URL.
        return server.put("/vimeo/" + id + "/config", "application/json", "{\"video\":{\"title\":\"T\",\"owner\":{\"name\":\"N\",\"id\":7}},"
                + "\"request\":{\"files\":{\"progressive\":["
                + "{\"quality\":\"360p\",\"url\":\"http://h/360.mp4\"},{\"quality\":\"1080p\",\"url\":\"http://h/1080.mp4\"},"
                + "{\"quality\":\"540p\",\"url\":\"http://h/540.mp4\"},{\"quality\":\"720p\",\"url\":\"" + lastStream + "\"}]}}}");
    }

    @Test
    public void aVimeoVideoListsItsStreamsFromTheHighestQuality() throws Exception {
        serveVimeoConfig("12345", "http://h/720.mp4");
        start();
        page().doUpdateVisitedHistory(webView, "https://vimeo.com/12345", false);
        awaitProbes("/vimeo/12345/config");
        // The streams are listed highest first, whatever their order in the config.
        assertEquals("1080p;720p;540p;360p;", pickerRows());
    }

    @Test
    public void anInvalidVimeoAddressOrAFailedFetchListsNothing() throws Exception {
        start();
        VimeoExtractor.baseUrl = server.url("/vimeo/");
        // This address gets no config request, as the zero hit count for /vimeo/staff/config
        // confirms.
        page().doUpdateVisitedHistory(webView, "https://vimeo.com/channels/staff", false);
        page().doUpdateVisitedHistory(webView, "https://vimeo.com/999", false);
        // The config for 999 is not served, so its fetch gets a 404 and nothing is listed.
        awaitProbes("/vimeo/999/config");
        assertEquals(0, server.hits("/vimeo/staff/config"));
        assertEquals(browser.getString(R.string.tv_notice), message(tapDownload()));
    }

    @Test
    public void downloadQueuesTheFileIntoTheFolderAndOpenViewsIt() throws Exception {
        start();
        String video = pageWithVideo();
        awaitProbes("/clip.mp4");

        // The positive button queues the download.
        press(tapDownload(), DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The file is saved under folder_path, named after the URL's last segment.
        assertEquals(Uri.fromFile(new File(AppUtils.folder_path, "clip.mp4")), shadowOf(request).getDestination());
        assertEquals("video/mp4", shadowOf(request).getMimeType());

        press(tapDownload(), DialogInterface.BUTTON_NEGATIVE);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(video, open.getDataString());
        assertEquals("video/*", open.getType());
    }

    @Test
    public void aStreamNamedDotDotQueuesNothingAndThePickerRowOpensItsDialog() throws Exception {
        // The 720p stream's URL ends in "..", which gives no usable file name.
        serveVimeoConfig("4242", "http://h/a/..");
        start();
        page().doUpdateVisitedHistory(webView, "https://vimeo.com/4242", false);
        awaitProbes("/vimeo/4242/config");
        ListView picker = pickerList(tapDownload().getWindow().getDecorView());
        // Row 1 is 720p, since the list is sorted 1080p, 720p, 540p, 360p.
        picker.performItemClick(picker.getChildAt(1), 1, 1);
        Dialog chosen = ShadowDialog.getLatestDialog();
        assertTrue(message(chosen).endsWith(" - 720p"));
        press(chosen, DialogInterface.BUTTON_POSITIVE);
        // Pressing download for that stream queues nothing.
        assertEquals(0, shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void backFromAShortcutSiteReturnsToTheDefaultScreen() throws Exception {
        start();
        // The page path is /google.com; back returns to the start screen with an empty search box
        // instead of going back in the WebView.
        open(servePage("/google.com"));
        browser.onBackPressed();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.default_screen).getVisibility());
        assertEquals("", ((EditText) browser.findViewById(R.id.edit_search)).getText().toString());
    }

    @Test
    public void backFromATypedSiteWithNoHistoryLeavesTheScreen() throws Exception {
        start();
        // For a page opened by typing, with no WebView history, back finishes the screen.
        open(servePage("/page"));
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theLastFinishedPageIsWhereTheNextStartOpens() throws Exception {
        start();
        String url = servePage("/last");
        // The finished page's address is saved, and with settings_start_up_page set to 2 the next
        // start loads it.
        page().onPageFinished(webView, url);
        browser.getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE).edit().putInt("settings_start_up_page", 2).commit();
        start();
        awaitLoaded(url);
    }

    @Test
    public void aBookmarkResultLoadsItsAddress() throws Exception {
        start();
        String url = servePage("/bookmark");
        // Request code 1, with the address carried in resultUrlBookmarks.
        browser.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("resultUrlBookmarks", url));
        awaitLoaded(url);
    }
}
