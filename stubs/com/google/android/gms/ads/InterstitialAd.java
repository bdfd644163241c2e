// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves. With no ad
// server every load fails, so nothing is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdFailure.AdHolder holder = new AdFailure.AdHolder();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdFailure.report(holder);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
