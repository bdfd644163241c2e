/*
 * Hosts an in-app browser that finds video addresses on the pages a user visits and offers them
 * for download or playback. Typed addresses and shortcut tiles pass through the IsOnline task,
 * which loads an address if it answers HTTP 200 and otherwise opens a search for the text. As
 * pages load, the WebView callbacks reset and fill the shared listVideos: resources of ordinary
 * pages are probed on background threads for a video Content-Type, while dailymotion and vimeo
 * addresses go to page scraping and to an extractor. The download button reads that list and leads
 * through dialogs either to DownloadManager on API 23 and later or to a VideoDownloadTask on older
 * releases.
 */
package com.prironia.apphub.video.downloader;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prironia.apphub.video.downloader.state.DownloadTaskHolder;
import com.prironia.apphub.video.downloader.state.VideoUrl;
import com.prironia.apphub.video.downloader.download.VideoListUtils;
import com.prironia.apphub.video.downloader.download.VideoDownloadTask;
import com.prironia.apphub.video.downloader.utils.AppUtils;
import com.prironia.apphub.video.downloader.vimeo.OnVimeoExtractionListener;
import com.prironia.apphub.video.downloader.vimeo.VimeoExtractor;
import com.prironia.apphub.video.downloader.vimeo.VimeoVideo;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSearchActivity extends AppCompatActivity implements View.OnClickListener {
    String default_url = "https://www.google.com";
    /**
     * Log tag for the WebView settings messages in initView.
     */
    String TAG = "WebBrowser---> ";

    /**
     * Counter shared by every instance of the activity. downloadVideo increments it before each
     * pre-API-23 download, so the first such download gets 201, the next 202, and so on. The value
     * is passed to VideoDownloadTask and stored in the matching DownloadTaskHolder.
     */
    public static int ID_NOTIFICATION = 200;

    private ImageView imgRefresh, imgSearch;
    private EditText editSearch;

    private ProgressBar progressBar;
    private WebView webView;

    private LinearLayout lytDefaultScreen, lytGoogle, lytFacebook, lytInstagram, lytVimeo, lytDailyMotion, lytLiveLeak, lytGift;
    private FloatingActionButton fabDownload;

    /**
     * Last dailymotion address scraped. doUpdateVisitedHistory compares against it so that
     * repeated history updates for one address trigger only one fetch.
     */
    private String dailymotionURLLast = "";
    /**
     * Videos found for the page now shown. The list is cleared when a page starts and when a
     * dailymotion or vimeo address is checked, and the download button reads it.
     */
    private ArrayList<VideoUrl> listVideos = new ArrayList<>();

    /**
     * strTitle and strURL follow the page now loading or loaded. vimeoURLLast remembers the last
     * address sent to the extractor, so the same address is not fetched twice in a row.
     */
    private String strTitle = "", strURL = "", vimeoURLLast = "";

    /**
     * True while the shortcut screen is shown instead of the WebView. IsOnline sets it false on
     * every load, and onBackPressed sets it back to true.
     */
    private boolean is_default = true;

    /**
     * Pre-API-23 download tasks paired with their notification ids. The list is static, so it
     * outlives this activity and is shared by all its instances.
     */
    public static ArrayList<DownloadTaskHolder> listAsync = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_se);
        findViews();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.video_searching));
        }
        AppUtils.checkWritePermission(this);
        InternetConnection();
        // The address field starts unfocusable, so the keyboard does not appear on its own;
        // webViewTouch makes it focusable on the first touch.
        editSearch.setFocusableInTouchMode(false);
        editSearch.setFocusable(false);
        editSearch.setOnTouchListener(new webViewTouch());
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Next, Search and Go all submit the typed text. Returning false in every
                // case lets the keyboard keep its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    AppUtils.hideSoftKeyboard(VideoSearchActivity.this, editSearch);
                    strURL = editSearch.getText().toString();
                    if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                        AppUtils.alertdialogInternet(VideoSearchActivity.this);
                        return false;
                    }
                    reloadURL(strURL);
                }
                return false;
            }
        });
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        loadSettings();
    }

    private void loadSettings() {

    }

    private void findViews() {
        imgRefresh = findViewById(R.id.img_refresh);
        editSearch = findViewById(R.id.edit_search);
        imgSearch = findViewById(R.id.img_search);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView);
        lytDefaultScreen = findViewById(R.id.default_screen);
        lytGoogle = findViewById(R.id.lyt_google);
        lytFacebook = findViewById(R.id.lyt_facebook);
        lytInstagram = findViewById(R.id.lyt_instagram);
        lytVimeo = findViewById(R.id.lyt_vimeo);
        lytDailyMotion = findViewById(R.id.lyt_daily_motion);
        lytLiveLeak = findViewById(R.id.lyt_live_leak);
        lytGift = findViewById(R.id.lyt_gift);
        fabDownload = findViewById(R.id.fab_download);
        // Every tile and both buttons route through this activity's onClick; fabDownload gets its
        // own listener in initView.
        imgRefresh.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        lytGoogle.setOnClickListener(this);
        lytFacebook.setOnClickListener(this);
        lytInstagram.setOnClickListener(this);
        lytVimeo.setOnClickListener(this);
        lytDailyMotion.setOnClickListener(this);
        lytLiveLeak.setOnClickListener(this);
        lytGift.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Refresh and search behave the same. Both take whatever text is in the field, so refresh
        // reloads the shown page only while the field still holds its address.
        if (view == imgRefresh){
            AppUtils.hideSoftKeyboard(this, editSearch);
            strURL = editSearch.getText().toString();
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL(strURL);
        }

        if (view == imgSearch){
            AppUtils.hideSoftKeyboard(this, editSearch);
            strURL = editSearch.getText().toString();
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL(strURL);
        }

        // Each site tile checks the connection first and passes a bare host name; IsOnline then
        // decides between loading it and searching for it.
        if (view == lytGoogle){
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL("google.com");
        }

        if (view == lytFacebook){
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL("facebook.com");
        }

        if (view == lytInstagram){
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL("instagram.com");
        }

        if (view == lytVimeo){
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL("vimeo.com");
        }

        if (view == lytDailyMotion){
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL("dailymotion.com");
        }

        if (view == lytLiveLeak){
            if (!AppUtils.isNetworkConnected(VideoSearchActivity.this)) {
                AppUtils.alertdialogInternet(VideoSearchActivity.this);
                return;
            }
            reloadURL("liveleak.com");
        }

        // The gift tile skips the connection check and only shows ads through AppUtils.
        if (view == lytGift){
            AppUtils.viewADS(this);
        }
    }

    /**
     * Reads the start-up choice. 0, the default, loads nothing; 1 loads the saved home page, which
     * falls back to about:blank; 2 reopens the address that saveLastPage last stored. Any other
     * value loads nothing.
     */
    private void firstOpen() {
        final SharedPreferences sharedPreferences = getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
        String strHome_page = sharedPreferences.getString("settings_home_page_url", "about:blank");
        int int_home_page = sharedPreferences.getInt("settings_start_up_page", 0);
        if (int_home_page == 1) {
            reloadURL(strHome_page);
        }

        if (int_home_page == 2) {
            SharedPreferences sharedPreferences2 = getSharedPreferences("video_downloader_main", Context.MODE_PRIVATE);
            String str_last_page = sharedPreferences2.getString("settings_last_page_url", "");
            reloadURL(str_last_page);
        }
    }

    /**
     * Without a connection no start-up page or ad is requested, but the WebView clients and the
     * download button are still set up for pages loaded once the connection is back. firstOpen runs
     * before initView, so a start-up page is requested before the WebView clients are attached.
     * Loading itself waits for IsOnline, which finishes later on the main thread.
     */
    void InternetConnection() {
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.alertdialogInternet(this);
            initView();
        } else {
            firstOpen();
            initView();
            AppUtils.viewADS(this);
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        // Wired on both paths of InternetConnection, so the button works even when start-up found
        // no connection.
        fabDownload.setOnClickListener(new webViewClick());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // All six settings share one try. The first call that fails is logged and the later ones
        // are skipped, while the WebView clients below are attached either way.
        try {
            Log.d(TAG, "Enabling HTML5-Features");
            Method m1 = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE});
            m1.invoke(settings, new Object[]{Boolean.TRUE});
            Method m2 = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE});
            m2.invoke(settings, new Object[]{Boolean.TRUE});
            Method m3 = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
            // The database and cache paths point inside the app's private data directory, built
            // from the package name.
            m3.invoke(settings, new Object[]{"/data/data/" + getPackageName() + "/databases/"});
            Method m4 = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE});
            m4.invoke(settings, new Object[]{8388608});
            Method m5 = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
            m5.invoke(settings, new Object[]{"/data/data/" + getPackageName() + "/cache/"});
            Method m6 = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE});
            m6.invoke(settings, new Object[]{Boolean.TRUE});
            Log.d(TAG, "Enabled HTML5-Features");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Reflection fail", e);
        } catch (InvocationTargetException e2) {
            Log.e(TAG, "Reflection fail", e2);
        } catch (IllegalAccessException e3) {
            Log.e(TAG, "Reflection fail", e3);
        }
        // The chrome client drives the progress bar; the view client tracks the current address
        // and starts whichever video detection fits the site.
        webView.setWebChromeClient(new webClients());
        webView.setWebViewClient(new webViewClients());
    }

    /**
     * Handles the page fetched by checkDailymotion. It pulls the qualities block out of the page
     * text and adds one VideoUrl for each listed quality it finds there.
     */
    class ClientResponse extends TextHttpResponseHandler {
        private ClientResponse() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            if (response != null) {
                // The match ends at the first }]} after "qualities":, so a non-empty result gets
                // those characters appended to close the block as JSON. An empty result cannot
                // parse, so every try below ends in its catch and nothing is added.
                String qualitiesData = AppUtils.getRegexBack(response, "\"qualities\":((.+?))\\}\\]\\}");
                if (!qualitiesData.isEmpty()) {
                    qualitiesData += "}]}";
                }
                // getJSONArray throws when a key is missing, so each quality has its own try; a
                // missing 380 entry does not stop 720 from being read. Each block takes the url of
                // the entry at index 1 of that quality's array.
                try {
                    JSONObject jsonObject = new JSONObject(qualitiesData);
                    if (jsonObject.getJSONArray("360") != null) {
                        String str = jsonObject.getJSONArray("360").getJSONObject(1).getString("url");
                        if (str != null) {
                            VideoUrl videoUrl = new VideoUrl(str, "360p");
                            // Entries that CheckExist reports as already present are not added
                            // again.
                            if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                                listVideos.add(videoUrl);
                        }
                    }
                } catch (JSONException e) {
                }

                try {
                    JSONObject jsonObject2 = new JSONObject(qualitiesData);
                    if (jsonObject2.getJSONArray("380") != null) {
                        String str2 = jsonObject2.getJSONArray("380").getJSONObject(1).getString("url");
                        if (str2 != null) {
                            VideoUrl videoUrl = new VideoUrl(str2, "380p");
                            if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                                listVideos.add(videoUrl);
                        }
                    }
                } catch (JSONException e) {
                }

                try {
                    JSONObject jsonObject3 = new JSONObject(qualitiesData);
                    if (jsonObject3.getJSONArray("480") != null) {
                        String str3 = jsonObject3.getJSONArray("480").getJSONObject(1).getString("url");
                        if (str3 != null) {
                            VideoUrl videoUrl = new VideoUrl(str3, "480p");
                            if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                                listVideos.add(videoUrl);
                        }
                    }
                } catch (JSONException e) {
                }

                try {
                    JSONObject jsonObject4 = new JSONObject(qualitiesData);
                    if (jsonObject4.getJSONArray("720") != null) {
                        String str4 = jsonObject4.getJSONArray("720").getJSONObject(1).getString("url");
                        if (str4 != null) {
                            VideoUrl videoUrl = new VideoUrl(str4, "720p");
                            if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                                listVideos.add(videoUrl);
                        }
                    }
                } catch (JSONException e) {
                }

                try {
                    JSONObject jsonObject5 = new JSONObject(qualitiesData);
                    if (jsonObject5.getJSONArray("1080") != null) {
                        String str5 = jsonObject5.getJSONArray("1080").getJSONObject(1).getString("url");
                        if (str5 != null) {
                            VideoUrl videoUrl = new VideoUrl(str5, "1080p");
                            if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                                listVideos.add(videoUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Keeps the address field and strURL on the current page and starts the video detection that
     * fits each site.
     */
    class webViewClients extends WebViewClient {
        webViewClients() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Shows the progress bar at once. Returning the default result lets the WebView follow
            // the link itself.
            progressBar.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new page start empties listVideos before any of the new page's resources are
            // probed.
            startedPage(url, view.getTitle());
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            loadingPage(url, view.getTitle());
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            loadingPage(url, view.getTitle());
            // Each dailymotion or vimeo address is checked once per change of address. Returning
            // to one after visiting another triggers a new check, while repeated updates for the
            // same address do not.
            if (url.contains("dailymotion.com")) {
                if (!dailymotionURLLast.equals(url)) {
                    dailymotionURLLast = url;
                    checkDailymotion(url);
                }
            }

            if (url.contains("vimeo.com")) {
                if (!vimeoURLLast.equals(url)) {
                    vimeoURLLast = url;
                    checkVimeo(url);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Besides updating the field, this stores the address for start-up option 2.
            finishedPage(url, view.getTitle());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.e("myLog====> ", url);
            // Called for every resource the page requests. The page address in strURL, not the
            // resource address, decides whether to probe, so nothing is probed on youtube,
            // dailymotion or vimeo pages or on an address equal to soundcloud.com. Dailymotion and
            // vimeo have their own checks above.
            if (!strURL.contains("youtube.com") && !strURL.equals("soundcloud.com") && !strURL.contains("dailymotion.com") && !strURL.contains("vimeo.com")) {
                checkVideo(url);
            }
        }
    }

    class webClients extends WebChromeClient {
        webClients() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Any progress report shows the bar, and the bar hides again only when progress
            // reaches 100.
            super.onProgressChanged(view, newProgress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    class webViewTouch implements View.OnTouchListener {
        webViewTouch() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            editSearch.setFocusableInTouchMode(true);
            editSearch.setFocusable(true);
            return false;
        }
    }

    class webViewClick implements View.OnClickListener {
        webViewClick() {
        }

        @Override
        public void onClick(View view) {
            // Passes the list as it stands at the moment of the click.
            onClickDownloadView(listVideos);
        }
    }

    /**
     * Only the start of a page clears the found videos. loadingPage and finishedPage update the
     * title, address and field without clearing.
     */
    private void startedPage(String url, String title) {
        listVideos.clear();
        strTitle = title;
        strURL = url;
        editSearch.setText(url);
    }

    private void loadingPage(String url, String title) {
        strTitle = title;
        strURL = url;
        editSearch.setText(url);
    }

    private void finishedPage(String url, String title) {
        strTitle = title;
        strURL = url;
        editSearch.setText(url);
        saveLastPage();
    }

    /**
     * Every load goes through IsOnline, so each address is checked for reachability off the main
     * thread before the WebView sees it.
     */
    private void reloadURL(final String URL) {
        new IsOnline().execute(URL);
    }

    /**
     * Probes one resource address on its own thread and adds it to listVideos when the
     * Content-Type of the response mentions video. Each call starts one thread, so a page with
     * many resources starts many threads.
     */
    private void checkVideo(final String url) {
        Thread thread = new Thread() {
            public void run() {
                URLConnection connection;
                String type;
                try {
                    URL u = new URL(url);
                    connection = u.openConnection();
                } catch (IOException e) {
                    connection = null;
                    e.printStackTrace();
                }
                // A failed open leaves connection null, which skips the check. Reading a header
                // field makes the request.
                if (connection != null && (type = connection.getHeaderField("Content-Type")) != null && type.contains("video")) {
                    Log.d("myLogVideo", url);

                    // size in MB, truncated to one decimal place
                    double fileSize = (int) (connection.getContentLength() / 1048576.0 * 10.0);
                    // Example: a length of 5,300,000 bytes gives 5.05 MB; times 10 is 50.5, cut to
                    // 50, then divided back to 5.0. An unknown length of -1 gives 0.0.
                    fileSize = fileSize / 10;
                    // A size must reach 0.2 after truncation to pass, so files of 0.1 MB or less
                    // and responses without a length are dropped.
                    if (fileSize > 0.1) {
                        final VideoUrl videoUrl = new VideoUrl(url, fileSize + " MB");
                        // The list is changed on the main thread only, where pages start and the
                        // picker reads it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                                    listVideos.add(videoUrl);
                            }
                        });
                    }

                }
                // Only HTTP connections are disconnected, and this happens whether or not a video
                // was found.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        };
        thread.start();
    }

    /**
     * Clears the list, then fetches the page with a fixed desktop browser User-Agent.
     * ClientResponse fills the list from the reply.
     */
    private void checkDailymotion(String url) {
        listVideos.clear();
        String newUrl = url.replaceAll(" ", "");
        // Spaces are removed and the URL pattern must match. Otherwise a toast asks the user to
        // check the address and no request is sent.
        if (AppUtils.getRegexBack(newUrl, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)").isEmpty()) {
            Toast.makeText(this, "Please Check Url. if correct!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The pattern's match, not the raw address, is what gets requested.
        String strPageUrl = AppUtils.getRegexBack(newUrl, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
        client.get(strPageUrl, new ClientResponse());
    }

    private void checkVimeo(String url) {
        listVideos.clear();
        // Asks the extractor for the stream map and adds up to four entries, from 1080p down to
        // 360p, skipping any label the map lacks.
        VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                String str1080 = video.getStreams().get("1080p");
                String str720 = video.getStreams().get("720p");
                String str540 = video.getStreams().get("540p");
                String str360 = video.getStreams().get("360p");

                if (str1080 != null) {
                    VideoUrl videoUrl = new VideoUrl(str1080, "1080p");
                    if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                        listVideos.add(videoUrl);
                }

                if (str720 != null) {
                    VideoUrl videoUrl = new VideoUrl(str720, "720p");
                    if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                        listVideos.add(videoUrl);
                }

                if (str540 != null) {
                    VideoUrl videoUrl = new VideoUrl(str540, "540p");
                    if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                        listVideos.add(videoUrl);
                }

                if (str360 != null) {
                    VideoUrl videoUrl = new VideoUrl(str360, "360p");
                    if (!VideoListUtils.CheckExist(listVideos, videoUrl))
                        listVideos.add(videoUrl);
                }
            }

            // A failed extraction adds nothing.
            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }

    private void onClickDownloadView(ArrayList<VideoUrl> listVideos) {
        // With no videos a notice appears. One video goes straight to the download-or-open dialog,
        // and several first show a picker.
        if (listVideos.size() <= 0) {
            dialogNotDetectVideo();
        } else if (listVideos.size() == 1) {
            dialogDetectOneVideo(listVideos.get(0));
        } else {
            dialogDetectManyVideo(listVideos);
        }
    }

    private void dialogDetectOneVideo(final VideoUrl videoUrl) {
        final String url = videoUrl.getUrl();
        // The message pairs the page title with the entry's size label. That label is a quality
        // such as 720p or a size such as 5.0 MB, depending on which detection found the entry.
        String message = strTitle + " - " + videoUrl.getSize();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadVideo(url);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openVideo(url);
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    private void openVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    private void downloadVideo(String url) {
        // From API 23 on, DownloadManager does the work under a name taken from the URL. Older
        // releases run VideoDownloadTask on the shared thread pool and record it in listAsync
        // under its notification id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String fileName = fileNameFromUrl(url);
            FileDownload(url, fileName);
        } else {
            ID_NOTIFICATION += 1;
            VideoDownloadTask asyncTask = new VideoDownloadTask(this, ID_NOTIFICATION, strTitle, url);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            listAsync.add(new DownloadTaskHolder(asyncTask, ID_NOTIFICATION));
        }
    }

    private String fileNameFromUrl(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        if (segment == null) {
            segment = url.substring(url.lastIndexOf("/") + 1);
        }
        return new File(segment).getName();
    }

    private void FileDownload(String str_url, String file_name) {
        // These names would make the destination the folder itself or its parent, so nothing is
        // queued.
        if (file_name.equals(".") || file_name.equals("..")) {
            return;
        }
        // The file goes straight into AppUtils.folder_path, and its MIME type is worked out from
        // the same path written as a file URL.
        File destination = new File(AppUtils.folder_path, file_name);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(str_url);

        Log.e("path----------> ", str_url);
        Log.e("file_name------> ", file_name);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(destination));
        request.setMimeType(AppUtils.getMimeType("file://" + AppUtils.folder_path + "/" + file_name));
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("Download " + file_name);
        request.setTitle("Download " + file_name);
        request.setDestinationUri(Uri.fromFile(destination));
        downloadManager.enqueue(request);
        // The scan is requested right after enqueue, with the type video/mp4; refreshData only
        // logs the scanned path.
        MediaScannerConnection.scanFile(this, new String[]{AppUtils.folder_path + "/" + file_name}, new String[]{"video/mp4"}, new refreshData());
    }

    private void dialogDetectManyVideo(final ArrayList<VideoUrl> listVideos) {
        ArrayList<String> listSize = new ArrayList<>();
        // Rows are built in list order, so a clicked position indexes the same entry in
        // listVideos.
        for (int i = 0; i < listVideos.size(); i++) {
            String size = strTitle + " - " + listVideos.get(i).getSize();
            listSize.add(size);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, listSize));
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.pick_video));
        alertDialogBuilder.setView(listView);
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen entry opens the single-video dialog, and then the picker closes.
                dialogDetectOneVideo(listVideos.get(i));
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    private void dialogNotDetectVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.tv_notice));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    class refreshData implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.d("Video path: ", path);
        }
    }

    private void saveLastPage() {
        SharedPreferences sharedPreferences = getSharedPreferences("video_downloader_main", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear empties the whole video_downloader_main file first, so the last-page address is
        // the only value it keeps; apply writes it in the background.
        editor.clear();
        editor.putString("settings_last_page_url", strURL);
        editor.apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns an address in resultUrlBookmarks and code 2 returns one in
        // resultUrlHistory. Either is loaded through reloadURL, while a missing extra or a
        // cancelled result leaves the page alone.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String resultUrlBookmarks = data.getStringExtra("resultUrlBookmarks");
            if (resultUrlBookmarks != null) {
                strURL = resultUrlBookmarks;
                reloadURL(strURL);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            String resultUrlHistory = data.getStringExtra("resultUrlHistory");
            if (resultUrlHistory != null) {
                strURL = resultUrlHistory;
                reloadURL(strURL);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity instead of going back within the WebView.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onBackPressed() {
        // While the shortcut screen shows, back leaves the activity as usual.
        if (is_default) {
            super.onBackPressed();
            return;
        }
        // leaving one of the shortcut sites shows the default screen again
        if (webView.canGoBack()) {
            webView.goBack();
            String searchText = editSearch.getText().toString();
            if (!searchText.isEmpty() && (searchText.contains("google.com")
                    || searchText.contains("facebook.com")
                    || searchText.contains("instagram.com")
                    || searchText.contains("vimeo.com")
                    || searchText.contains("dailymotion.com")
                    || searchText.contains("liveleak.com")
                    || searchText.contains("https://www.google.com/search?q="))) {
                is_default = true;
                lytDefaultScreen.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                editSearch.setText(null);
            }
        } else {
            // With no history, a shortcut site still gives way to the tiles; only other addresses
            // close the activity.
            String searchText = editSearch.getText().toString();
            if (!searchText.isEmpty() && (searchText.contains("google.com")
                    || searchText.contains("facebook.com")
                    || searchText.contains("instagram.com")
                    || searchText.contains("vimeo.com")
                    || searchText.contains("dailymotion.com")
                    || searchText.contains("liveleak.com")
                    || searchText.contains("https://www.google.com/search?q="))) {
                webView.goBack();
                is_default = true;
                lytDefaultScreen.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                editSearch.setText(null);
            } else {
                // Any other site with no page to go back to leaves the screen.
                super.onBackPressed();
            }
        }
    }

    /**
     * Decides off the main thread whether an entry is an address that answers or text to search
     * for. Its own strURL shadows the activity's field, so the probe never changes the activity's
     * address.
     */
    class IsOnline extends AsyncTask<String, Void, Boolean> {
        private String strURL = "";
        private String query = "";

        private IsOnline() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // query keeps the text exactly as given, for the search fallback, while strURL is
            // normalized by stdUrl before it is opened.
            strURL = params[0];
            query = params[0];
            try {
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                // With no active network the result is false, which leads to the search page.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    strURL = AppUtils.stdUrl(strURL);
                    URL url = new URL(strURL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect step has a 1000 ms limit. A timeout or any other
                    // IOException ends in false.
                    conn.setConnectTimeout(1000);
                    conn.connect();
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    // Only HTTP 200 counts as reachable. Any other code gets one more try over
                    // https: an http:// scheme becomes https://, and an https URL is tried as is.
                    if (code == HttpURLConnection.HTTP_OK) {
                        return true;
                    } else {
                        strURL = strURL.replaceFirst("^http:", "https:");
                        url = new URL(strURL);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(1000);
                        conn.connect();
                        int code2 = conn.getResponseCode();
                        conn.disconnect();
                        if (code2 == HttpURLConnection.HTTP_OK) {
                            return true;
                        } else
                            return false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reachable) {
            super.onPostExecute(reachable);
            // A reachable entry loads the address that answered, which may be its https form;
            // anything else loads a search for the original text.
            if (reachable) {
                webView.loadUrl(strURL);
            } else {
                webView.loadUrl(AppUtils.getGoogleSearchUrl(query));
            }
            // The WebView replaces the shortcut screen whatever the outcome.
            is_default = false;
            lytDefaultScreen.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

}
