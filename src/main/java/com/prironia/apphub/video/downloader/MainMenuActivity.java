/*
 * Main menu screen that sends six tiles to other screens or to share, rate and more-apps actions,
 * loads a settings JSON that tunes ad behaviour, and can put an interstitial ad in front of some
 * navigation clicks. onCreate sets up the ad SDKs, then InternetConnection either shows a retry
 * snackbar or shows banners and uses the cached settings or fetches new ones through getData.
 * applySettings writes the ad type and click thresholds into static AppUtils fields, which viewADS
 * reads on every counted click. The ad paths call clicked with the tapped view when an ad is
 * hidden, closed or not received, so navigation waits on the ad callbacks.
 * onRequestPermissionsResult opens the tile recorded in is_click when the first result is granted.
 */
package com.prironia.apphub.video.downloader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.prironia.apphub.video.downloader.utils.AppUtils;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener {
    CoordinatorLayout coordinatorLayout;
    private FrameLayout lytVideoSearching, lytGallery, lytHelp, lytRateUs, lytShareApp, lytMoreApp;
    LinearLayout lytAdView1, lytAdView2;
    AdView adView;
    /**
     * 0 until a permission-gated tile goes through clicked; 1 marks video search and 2 the
     * gallery, read back in onRequestPermissionsResult.
     */
    private int is_click = 0;

    /**
     * Private preferences file holding the raw settings JSON under LANGUAGES, the day it was
     * stored under DAY_NAME, and is_splash.
     */
    String MY_PREFS_NAME_RES = "ResDetails";
    SharedPreferences myPrefsRes;
    /**
     * share_app_url and more_app_url stay null until applySettings runs, so the share, rate and
     * more-apps tiles tapped before then pass null to AppUtils.
     */
    String current_day_name = null, str_settings = null, str_day_name = null, str_fb_banner = null, is_splash = null,
            more_app_url = null, share_app_url = null;
    /**
     * Both are read in onCreate and keep these defaults if the package lookup throws; a throw on
     * the first call skips the second.
     */
    int current_version_code = 1;
    String my_version_code = "1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_ma);

        // The ad SDKs are initialised here, before InternetConnection can request banners or
        // launch interstitials, and StartApp's splash is disabled before its init.
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        StartAppAd.disableSplash();

        StartAppSDK.init(MainMenuActivity.this, getResources().getString(R.string.start_app_ads_id), true);

        findViews();
        // The boolean result is ignored here; clicked calls checkPermission again before opening a
        // gated screen.
        AppUtils.checkPermission(this);
        try {
            current_version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            my_version_code = VideoDownloaderApp.getVersion(this);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs once per creation; after that it reruns only through the snackbar's RETRY action.
        InternetConnection();
    }

    private void findViews() {
        // The preferences must be opened here, before InternetConnection reads them.
        myPrefsRes = getSharedPreferences(MY_PREFS_NAME_RES, Context.MODE_PRIVATE);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        lytVideoSearching = findViewById(R.id.lyt_video_searching);
        lytGallery = findViewById(R.id.lyt_gallery);
        lytHelp = findViewById(R.id.lyt_help);
        lytRateUs = findViewById(R.id.lyt_rate_us);
        lytShareApp = findViewById(R.id.lyt_share_app);
        lytMoreApp = findViewById(R.id.lyt_more_app);
        adView = findViewById(R.id.adView);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);

        lytVideoSearching.setOnClickListener(this);
        lytGallery.setOnClickListener(this);
        lytHelp.setOnClickListener(this);
        lytRateUs.setOnClickListener(this);
        lytShareApp.setOnClickListener(this);
        lytMoreApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Video search, gallery and help go through viewADS, which may show an ad before
        // navigating; the other three tiles act at once.
        if (view == lytVideoSearching) {
            viewADS(view);
        } else if (view == lytGallery) {
            viewADS(view);
        } else if (view == lytHelp) {
            viewADS(view);
        } else if (view == lytShareApp) {
            AppUtils.ShareApp(this, share_app_url);
        } else if (view == lytRateUs) {
            // Rate Us is handed share_app_url as well.
            AppUtils.RateUs(this, share_app_url);
        } else if (view == lytMoreApp) {
            AppUtils.MoreApp(this, more_app_url);
        }
    }

    /**
     * Without a network, shows an indefinite snackbar whose RETRY calls this method again; with
     * one, shows banners, an optional launch ad and the settings from cache or server.
     */
    void InternetConnection() {
        if (!AppUtils.isNetworkConnected(this)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InternetConnection();
                }
            });
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            // The message text is found by the design library's snackbar_text id so it can be
            // recoloured.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {
            AppUtils.viewBannerAds(lytAdView1, lytAdView2, adView);
            // is_splash is written only by getData, so until a fetch has succeeded it is null and
            // no launch ad is shown; values other than "interstitial" or "video" also show none.
            is_splash = myPrefsRes.getString("is_splash", null);
            if (is_splash != null && !is_splash.isEmpty() && is_splash.equals("interstitial")) {
                AppUtils.viewStartAppInterstitial(MainMenuActivity.this);
            } else if (is_splash != null && !is_splash.isEmpty() && is_splash.equals("video")) {
                AppUtils.viewStartAppVideoInterstitial(MainMenuActivity.this);
            }

            str_settings = myPrefsRes.getString("LANGUAGES", null);
            str_day_name = myPrefsRes.getString("DAY_NAME", null);
            Calendar c = Calendar.getInstance();
            // Day names carry the date and use Locale.ENGLISH, so a stored name and the current
            // one compare equal on that day only, whatever the device locale, e.g. both are
            // "Monday, 14 December 2026".
            SimpleDateFormat day = new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH);
            current_day_name = day.format(c.getTime().getTime());

            // The cached settings are only used on the day they were stored
            if (str_day_name == null || str_day_name.isEmpty() || !str_day_name.equals(current_day_name) || str_settings == null || str_settings.isEmpty()) {
                // getData is asynchronous, so until its answer arrives the tiles work with null
                // URLs and the current AppUtils values.
                getData();
            } else {
                applySettings(str_settings, true);
            }
        }
    }

    /**
     * Applies settings JSON, from the cache or just fetched. Only cached settings whose code is
     * not "1" are fetched again, so a fetched answer never starts another fetch.
     */
    private void applySettings(String settings, boolean cached) {
        try {
            // The JSON must contain "code" or getString throws and nothing below is
            // applied. The other keys are optional.
            JSONObject jsonObject = new JSONObject(settings);
            String code = jsonObject.getString("code");
            // optString returns an empty string for a missing key, so a JSON without these keys
            // leaves the URL fields empty rather than null.
            share_app_url = jsonObject.optString("share_app_url");
            more_app_url = jsonObject.optString("more_app_url");
            String ad_type = jsonObject.optString("ad_type");
            // Empty values leave the AppUtils fields unchanged, so a partial JSON overrides only
            // the keys it contains.
            if (ad_type != null && !ad_type.isEmpty()) {
                AppUtils.ad_type = ad_type;
            }
            String first_view = jsonObject.optString("first_view");
            if (first_view != null && !first_view.isEmpty()) {
                // A non-numeric value throws NumberFormatException, caught below, which also skips
                // last_view and the notice, e.g. first_view "two".
                AppUtils.first_view = Integer.parseInt(first_view);
            }
            String last_view = jsonObject.optString("last_view");
            if (last_view != null && !last_view.isEmpty()) {
                AppUtils.last_view = Integer.parseInt(last_view);
            }

            // Cached settings with any code other than "1" are fetched again; fetched ones are not.
            if (code.equals("1")) {
                String notice_message = jsonObject.optString("notice_message");
                if (notice_message != null && !notice_message.isEmpty()) {
                    // The notice is shown on each apply whose code is "1", whether it came from
                    // the cache or from a fetch.
                    alertDialog(notice_message);
                }
            } else if (cached) {
                getData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the settings JSON, keeps it with today's day name and its is_splash value, and
     * applies it. An answer that is not JSON is neither kept nor applied.
     */
    void getData() {
        // The same call serves a first fetch, a stale cache, and a cached code other than "1".
        new AsyncHttpClient().get(AppUtils.settings_url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // DAY_NAME is the name computed in InternetConnection before any getData call,
                    // so the cache written now is reused until the date changes.
                    myPrefsRes.edit().putString("LANGUAGES", response).putString("DAY_NAME", current_day_name)
                            .putString("is_splash", jsonObject.optString("is_splash")).apply();
                    applySettings(response, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A failed request only logs; the cached preferences stay as they were and nothing
                // is retried.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Shows the notice as HTML in a cancelable, untitled dialog 80% of the screen width, e.g. 864
     * px on a 1080 px wide screen.
     */
    private void alertDialog(String desc) {

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        double width = displayMetrics.widthPixels * 0.80;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.a_ms);
        dialog.getWindow().setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView txt_desc = dialog.findViewById(R.id.txt_desc);
        // The flags overload of fromHtml exists from API 24 (N); older releases use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt_desc.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txt_desc.setText(Html.fromHtml(desc));
        }

        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // Shows an ad only on the configured click counts; other clicks go straight to the target
    private void viewADS(final View view) {
        // cnt_click is a static counter in AppUtils, so it persists across recreations of this
        // screen while the process lives.
        AppUtils.cnt_click++;
        // With first_view 2 and last_view 5, click 2 shows an ad, as does click 5, which resets
        // the counter to 2; later ads fall on every third counted click.
        if (AppUtils.cnt_click == AppUtils.first_view || AppUtils.cnt_click == AppUtils.last_view) {
            // A missing or empty ad_type, or any value other than admob or both, uses the StartApp
            // path.
            if (AppUtils.ad_type != null && !AppUtils.ad_type.isEmpty()) {
                if (AppUtils.ad_type.equalsIgnoreCase("admob")) {
                    showInterstitial(view);
                } else if (AppUtils.ad_type.equalsIgnoreCase("both")) {
                    viewBothAppAds(view);
                } else {
                    viewStartappAds(view);
                }
            } else {
                viewStartappAds(view);
            }

            // The reset runs right after the ad request starts, not when the ad closes, since the
            // ad callbacks arrive later.
            if (AppUtils.cnt_click == AppUtils.last_view) {
                AppUtils.cnt_click = AppUtils.first_view;
            }
        } else {
            clicked(view);
        }
    }

    /**
     * Alternates between the AdMob and StartApp paths on each call through the shared static flag;
     * which comes first depends on the flag's starting value in AppUtils.
     */
    private void viewBothAppAds(final View view) {
        if (AppUtils.is_ads_visible) {
            showInterstitial(view);
        } else {
            viewStartappAds(view);
        }
        AppUtils.is_ads_visible = !AppUtils.is_ads_visible;
    }

    /**
     * Builds and loads a new interstitial on each call and shows it once loaded; a load failure
     * falls back to the StartApp path, and closing the ad performs the navigation.
     */
    private void showInterstitial(final View view) {
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // This fallback also advances cnt_click_video, like any other StartApp ad.
                viewStartappAds(view);
            }

            public void onAdClosed() {
                clicked(view);
            }

            public void onAdLeftApplication() {

            }

            public void onAdOpened() {

            }
        });
    }

    /**
     * Every start_app_video-th StartApp ad is a video, e.g. with 3 the third, sixth and so on;
     * start_app_video must not be zero or the modulo throws ArithmeticException.
     */
    private void viewStartappAds(final View view) {
        AppUtils.cnt_click_video++;
        if (AppUtils.cnt_click_video % AppUtils.start_app_video == 0) {
            viewStartAppVideoInterstitial(view);
        } else {
            viewStartAppInterstitial(view);
        }
    }

    /**
     * Loads a standard StartApp ad and shows it on arrival; hiding it, failing to display it and
     * failing to receive it all lead to clicked, so navigation still happens in those cases.
     */
    private void viewStartAppInterstitial(final View view) {
        final StartAppAd startAppAd = new StartAppAd(this);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        clicked(view);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clicked(view);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                clicked(view);
            }
        });
    }

    /**
     * Same flow as viewStartAppInterstitial, but the ad is loaded in VIDEO mode.
     */
    private void viewStartAppVideoInterstitial(final View view) {
        final StartAppAd startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        clicked(view);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clicked(view);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                clicked(view);
            }
        });
    }

    /**
     * Performs the tile's action after any ad; video search and gallery record is_click first so
     * onRequestPermissionsResult can open them if the permission is granted later.
     */
    private void clicked(View view) {
        if (view == lytVideoSearching) {
            is_click = 1;
            if (AppUtils.checkPermission(MainMenuActivity.this)) {
                startActivity(new Intent(MainMenuActivity.this, VideoSearchActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (view == lytGallery) {
            is_click = 2;
            if (AppUtils.checkPermission(MainMenuActivity.this)) {
                startActivity(new Intent(MainMenuActivity.this, GalleryActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (view == lytHelp) {
            startActivity(new Intent(MainMenuActivity.this, HelpActivity.class));
        } else if (view == lytShareApp) {
            AppUtils.ShareApp(this, share_app_url);
        } else if (view == lytRateUs) {
            AppUtils.RateUs(this, share_app_url);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (is_click == 1) {
                startActivity(new Intent(MainMenuActivity.this, VideoSearchActivity.class));
            } else if (is_click == 2) {
                startActivity(new Intent(MainMenuActivity.this, GalleryActivity.class));
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

}
