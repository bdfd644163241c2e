/*
 * Drives the main menu under Robolectric against the local test server. It covers settings
 * fetching and caching, navigation from each tile, ad clicks that interrupt navigation,
 * storage-permission handling and the share, rate and more links. Settings are cached in the
 * ResDetails preferences: the raw JSON under LANGUAGES and the day it was saved under DAY_NAME. A
 * cache from TODAY with code 1 is applied without a fetch, while another day or code 0 makes the
 * menu fetch. Tile taps are read back through the shadow's started-activity queue, where null
 * means an ad came first, and awaitStarted polls until that delayed start arrives.
 */
package com.prironia.apphub.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.prironia.apphub.video.downloader.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainMenuTest extends AppTestBase {
    /**
     * Uses the same pattern and English locale as the day the menu stores, so a value saved during
     * the test compares equal to it.
     */
    private static final String TODAY = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH).format(new Date());

    private MainMenuActivity start() {
        return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("ResDetails", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so the values are in place before the next start() reads them.
     */
    private void cacheSettings(String json, String day) {
        settings().edit().putString("LANGUAGES", json).putString("DAY_NAME", day).commit();
    }

    /**
     * Returns the activity the click started at once, or null when the click showed an ad first.
     */
    private Intent tap(MainMenuActivity menu, int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * For clicks that show an ad: the screen starts only after the ad fails or closes, so this
     * waits for it.
     */
    private Intent tapThroughAds(MainMenuActivity menu, int id) throws Exception {
        menu.findViewById(id).performClick();
        return awaitStarted(menu);
    }

    /**
     * The array lets the lambda keep the intent it pulled. getNextStartedActivity removes that
     * intent from the queue, so the one found is returned rather than fetched again.
     */
    private Intent awaitStarted(MainMenuActivity menu) throws Exception {
        ShadowActivity shadow = shadowOf(menu);
        final Intent[] started = new Intent[1];
        TestServer.await(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void offlineStartShowsRetryThatLoadsSettingsOnceOnline() throws Exception {
        // The settings are served, but they must not be requested while offline, as the zero hit
        // count checks.
        server.put("/settings.json", "application/json", "{\"code\":\"1\",\"ad_type\":\"both\"}");
        setOnline(false);
        MainMenuActivity menu = start();
        TextView message = menu.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(menu.getString(R.string.no_internet_connection), message.getText().toString());
        assertEquals(0, server.hits("/settings.json"));

        setOnline(true);
        // The snackbar's action is the retry; it is clicked after going online so the fetch can
        // happen.
        menu.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // ad_type turning into both proves the served settings were applied.
        TestServer.await(() -> "both".equals(AppUtils.ad_type));
        assertEquals(TODAY, settings().getString("DAY_NAME", null));
        // the banner's load fails with no ad server, so its row gives way to the other one
        assertFalse(menu.findViewById(R.id.lyt_ad_view_1).isShown());
    }

    @Test
    public void tilesOpenTheirScreensAndAdClicksOpenThemAfterTheAd() throws Exception {
        MainMenuActivity menu = start();
        // Click 1 opens the search screen with no ad.
        assertEquals(VideoSearchActivity.class.getName(), className(tap(menu, R.id.lyt_video_searching)));
        // click 2 is first_view: the screen waits for the ad, whose failure still opens it
        assertNull(tap(menu, R.id.lyt_gallery));
        // Waits until the gallery screen has started behind the ad.
        assertEquals(GalleryActivity.class.getName(), className(tapThroughAds(menu, R.id.lyt_gallery)));
        // This click opens the help screen at once.
        assertEquals(HelpActivity.class.getName(), className(tap(menu, R.id.lyt_help)));
    }

    @Test
    public void adClicksComeOnFirstAndLastViewThenEveryThirdClick() throws Exception {
        MainMenuActivity menu = start();
        StringBuilder adClicks = new StringBuilder();
        // With the default counts, clicks 2, 5 and 8 show an ad: first_view, then the default
        // last_view of 5, then every third click after it.
        for (int click = 1; click <= 8; click++) {
            if (tap(menu, R.id.lyt_help) == null) {
                adClicks.append(click).append(' ');
                // Waits for the screen behind the ad to open, so the next tap starts with an empty
                // queue.
                awaitStarted(menu);
            }
        }
        assertEquals("2 5 8 ", adClicks.toString());
    }

    @Test
    public void bothAdTypeAlternatesNetworks() throws Exception {
        // Set before start; with both, each ad click switches network, which the test reads
        // through is_ads_visible.
        AppUtils.ad_type = "both";
        MainMenuActivity menu = start();
        // Click 1 navigates, and click 2 shows the first ad, after which is_ads_visible is false.
        // Clicks 3 and 4 navigate, and click 5 shows the second ad, leaving it true.
        tap(menu, R.id.lyt_help);
        tapThroughAds(menu, R.id.lyt_help);
        assertFalse(AppUtils.is_ads_visible);
        tap(menu, R.id.lyt_help);
        tap(menu, R.id.lyt_help);
        tapThroughAds(menu, R.id.lyt_help);
        assertTrue(AppUtils.is_ads_visible);
    }

    @Test
    public void withoutPermissionTheGrantOpensTheScreenLastAskedFor() {
        // With storage permission denied, the tile shows a toast and asks for the permission
        // instead of opening its screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenuActivity menu = start();
        menu.findViewById(R.id.lyt_video_searching).performClick();
        assertEquals(menu.getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(menu).getLastRequestedPermission().requestedPermissions.length > 0);
        // Cleared so the check after the grant sees only what the grant itself started.
        shadowOf(menu).clearNextStartedActivities();

        // Request code 100 with a granted result opens the screen that was asked for,
        // VideoSearchActivity.
        menu.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(VideoSearchActivity.class.getName(), className(shadowOf(menu).getNextStartedActivity()));

        // A denied result starts nothing.
        menu.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void shareRateAndMoreUseTheLinksFromTheSettings() {
        cacheSettings("{\"code\":\"1\",\"share_app_url\":\"https://share.test/app\",\"more_app_url\":\"https://more.test/apps\"}", TODAY);
        MainMenuActivity menu = start();
        Intent share = tap(menu, R.id.lyt_share_app);
        // The share tap starts a chooser, and the actual ACTION_SEND intent rides inside it as
        // EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://share.test/app", send.getStringExtra(Intent.EXTRA_TEXT));
        Intent rate = tap(menu, R.id.lyt_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens share_app_url as well, not a separate link.
        assertEquals("https://share.test/app", rate.getDataString());
        assertEquals("https://more.test/apps", tap(menu, R.id.lyt_more_app).getDataString());
    }

    @Test
    public void withoutLinksRateUsOpensTheAppsOwnStorePage() {
        MainMenuActivity menu = start();
        // With no cached links, the store address ends in ?id= followed by the package name.
        assertTrue(tap(menu, R.id.lyt_rate_us).getDataString().endsWith("?id=" + app.getPackageName()));
    }

    @Test
    public void todaysCachedSettingsApplyWithoutFetchAndShowTheNotice() {
        cacheSettings("{\"code\":\"1\",\"ad_type\":\"startapp\",\"first_view\":\"3\",\"last_view\":\"7\",\"notice_message\":\"Hello <b>there</b>\"}", TODAY);
        start();
        // Runs posted work, such as showing the notice dialog, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.hits("/settings.json"));
        assertEquals("startapp", AppUtils.ad_type);
        assertEquals(3, AppUtils.first_view);
        assertEquals(7, AppUtils.last_view);

        Dialog notice = ShadowDialog.getLatestDialog();
        // notice_message is HTML whose bold tags are rendered, so the plain text reads Hello
        // there.
        assertEquals("Hello there", ((TextView) notice.findViewById(R.id.txt_desc)).getText().toString());
        notice.findViewById(R.id.txt_ok).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void anotherDaysSettingsAreFetchedAndKept() throws Exception {
        String json = "{\"code\":\"1\",\"is_splash\":\"video\",\"first_view\":\"4\"}";
        server.put("/settings.json", "application/json", json);
        // Neverday never equals TODAY, so this cache counts as stale whatever its code.
        cacheSettings("{\"code\":\"1\"}", "Neverday");
        start();
        TestServer.await(() -> AppUtils.first_view == 4);
        assertEquals(json, settings().getString("LANGUAGES", null));
        assertEquals(TODAY, settings().getString("DAY_NAME", null));
        // is_splash is also stored under its own key, beside the raw JSON and the day.
        assertEquals("video", settings().getString("is_splash", null));
    }

    @Test
    public void cachedSettingsWithAnotherCodeAreFetchedOnceOnly() throws Exception {
        server.put("/settings.json", "application/json", "{\"code\":\"0\",\"last_view\":\"6\"}");
        // Cached today but with code 0, so the menu fetches. The answer also has code 0, and the
        // count of one shows it is not fetched again.
        cacheSettings("{\"code\":\"0\"}", TODAY);
        start();
        TestServer.await(() -> AppUtils.last_view == 6);
        // Gives a second fetch, if one were made, time to reach the server and its callback time
        // to run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.hits("/settings.json"));
    }

    @Test
    public void aNonNumericFirstViewLeavesTheLaterKeysUnapplied() {
        // A first_view of x stops the keys after it from being applied: last_view keeps its
        // default of 5 and no notice dialog appears.
        cacheSettings("{\"code\":\"1\",\"first_view\":\"x\",\"last_view\":\"9\",\"notice_message\":\"N\"}", TODAY);
        start();
        assertEquals(5, AppUtils.last_view);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmptySettingsAnswerIsNotKeptAndTheMenuKeepsWorking() throws Exception {
        // An empty body with status 200.
        server.put("/settings.json", "application/json", "");
        MainMenuActivity menu = start();
        TestServer.await(() -> server.hits("/settings.json") == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(settings().getString("LANGUAGES", null));
        // The search tile still opens its screen after the empty settings answer.
        assertEquals(VideoSearchActivity.class.getName(), className(tap(menu, R.id.lyt_video_searching)));
    }
}
