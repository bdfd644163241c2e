/*
 * Static helpers and shared settings for the screens. They check storage permission and network
 * state, build URLs, read a video's length, open share and store links, and load banner and
 * interstitial ads. The static fields are global state: folder_path and settings_url are read by
 * other code, and the ad fields are plain mutable statics that any screen may change. Each
 * interstitial call makes a new ad object and shows it only once it has loaded, so nothing is
 * shown if loading fails.
 */
package com.prironia.apphub.video.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prironia.apphub.video.downloader.R;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers and ad settings shared by every screen.
 */
public class AppUtils {
    /**
     * The one folder that downloads are saved to and the gallery lists.
     */
    public static String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoDownloader";
    /**
     * Where the remote settings JSON is fetched from.
     */
    public static String settings_url = "https://settings.example.com/video_downloader.json";

    // Ad settings; the remote settings may replace ad_type, first_view and last_view.
    public static String ad_type = "admob";
    /**
     * These ad counters and limits are plain statics, so their values last for the life of the
     * process unless code resets them.
     */
    public static int first_view = 2;
    public static int last_view = 5;
    public static int cnt_click = 0;
    public static int cnt_click_video = 0;
    public static int start_app_video = 3;
    public static boolean is_ads_visible = true;

    /**
     * onRequestPermissionsResult gets this code back with the answer to the request from
     * checkPermission.
     */
    private static final int REQUEST_STORAGE = 100;
    /**
     * Row background colours that setColor cycles through.
     */
    private static final int[] COLORS = {0xFFEF9A9A, 0xFF90CAF9, 0xFFA5D6A7, 0xFFFFE082};

    /**
     * True when storage permission is granted; otherwise asks for it and returns false. The
     * answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity) {
        // Only the write permission is checked, but both the read and the write permission are
        // requested when it is missing.
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }

    /**
     * Same result and side effect as checkPermission.
     */
    public static boolean checkWritePermission(Activity activity) {
        return checkPermission(activity);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void alertdialogInternet(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.notice))
                .setMessage(activity.getString(R.string.no_internet_connection))
                .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Group 1 of the first match of regex in text, or "" when nothing matches.
     */
    public static String getRegexBack(String text, String regex) {
        // The regex needs at least one capturing group, because group(1) on a match without a
        // group throws.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Adds "http://" when the text has no scheme.
     */
    public static String stdUrl(String text) {
        return text.contains("://") ? text : "http://" + text;
    }

    public static String getGoogleSearchUrl(String query) {
        try {
            // URLEncoder uses form encoding, so "cat video" becomes "q=cat+video".
            return "https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this line only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getMimeType(String url) {
        // For a URL with no extension this gives an empty text, and the MIME lookup then returns
        // null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The video's length as "m:ss", or "h:mm:ss" from an hour on; null when it can't be read.
     */
    public static String getTimeDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                return null;
            }
            // The milliseconds are cut to whole seconds. For example, 65000 gives 65 s, which is
            // formatted as "1:05".
            long seconds = Long.parseLong(millis) / 1000;
            if (seconds >= 3600) {
                // For example, 3725 s gives 1 hour, 62 % 60 = 2 minutes and 5 s, which is
                // "1:02:05".
                return String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
            }
            return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // The release call has its own try, so a failure there cannot replace the value
                // already returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static Drawable setColor(Activity activity, int position) {
        // The position wraps over the four colours: 5 % 4 = 1 picks the second colour.
        return new ColorDrawable(COLORS[position % COLORS.length]);
    }

    public static void ShareApp(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(activity, url));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void RateUs(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity, url))));
    }

    public static void MoreApp(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity, url))));
    }

    // The link from the settings, or this app's own store page while none is set.
    private static String storeLink(Activity activity, String url) {
        if (url == null || url.isEmpty()) {
            // This builds the Play Store page of this app from its package name.
            return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        }
        return url;
    }

    /**
     * Loads the AdMob banner and shows its row once an ad came; otherwise the other row shows.
     */
    public static void viewBannerAds(final LinearLayout lytAdView1, final LinearLayout lytAdView2, AdView adView) {
        // The listener is attached before loadAd, so the load result always reaches it and
        // switches which row is visible.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                lytAdView1.setVisibility(View.VISIBLE);
                lytAdView2.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                lytAdView1.setVisibility(View.GONE);
                lytAdView2.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows one interstitial of the configured network once it has loaded.
     */
    public static void viewADS(Activity activity) {
        // Any other ad_type, and also null, uses the StartApp interstitial.
        if (ad_type != null && ad_type.equalsIgnoreCase("admob")) {
            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ads));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown only after it has loaded. A failed load shows nothing.
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            viewStartAppInterstitial(activity);
        }
    }

    public static void viewStartAppInterstitial(Activity activity) {
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new ShowOnReceive(startAppAd));
    }

    public static void viewStartAppVideoInterstitial(Activity activity) {
        final StartAppAd startAppAd = new StartAppAd(activity);
        // Same as the plain interstitial, but this one requests the video ad mode.
        startAppAd.loadAd(StartAppAd.AdMode.VIDEO, new ShowOnReceive(startAppAd));
    }

    /**
     * Shows the StartApp ad it was built with as soon as one is received. If receiving fails,
     * nothing happens.
     */
    private static class ShowOnReceive implements AdEventListener {
        private final StartAppAd startAppAd;

        ShowOnReceive(StartAppAd startAppAd) {
            this.startAppAd = startAppAd;
        }

        @Override
        public void onReceiveAd(Ad ad) {
            startAppAd.showAd();
        }

        @Override
        public void onFailedToReceiveAd(Ad ad) {
        }
    }
}
