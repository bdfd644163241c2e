// Stand-in for Google Mobile Ads' banner AdView, which no registry here serves. It inflates from
// XML as an empty frame; with no ad server every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private final AdFailure.AdHolder holder = new AdFailure.AdHolder();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        holder.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdFailure.report(holder);
    }
}
