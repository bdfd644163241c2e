/*
 * Base for the Robolectric tests. It gives subclasses the application, the local test server and
 * setOnline for switching the network off and on again.
 */
package com.prironia.apphub.video.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prironia.apphub.video.downloader.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts with storage permission granted, a network present, the ad settings at their
 * defaults, the download folder in a temporary folder and the settings address on a local server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();
    Application app;
    TestServer server;
    private NetworkInfo network;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The network present at startup is kept so that setOnline(true) can restore it.
        network = connectivity().getActiveNetworkInfo();
        server = new TestServer();
        AppUtils.settings_url = server.url("/settings.json");
        // TemporaryFolder deletes this folder after each test, so files never carry over between
        // tests.
        AppUtils.folder_path = temporaryFolder.getRoot().getAbsolutePath() + "/VideoDownloader";
        // These statics would otherwise keep values changed by an earlier test in the same JVM.
        AppUtils.ad_type = "admob";
        AppUtils.first_view = 2;
        AppUtils.last_view = 5;
        AppUtils.cnt_click = 0;
        AppUtils.cnt_click_video = 0;
        AppUtils.start_app_video = 3;
        AppUtils.is_ads_visible = true;
    }

    @After
    public void stopServer() {
        // Each test gets its own server, which is closed here.
        server.close();
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void setOnline(boolean online) {
        // Offline means no active network, which is what AppUtils.isNetworkConnected tests for.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }
}
