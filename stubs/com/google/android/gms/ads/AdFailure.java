// Part of the Google Mobile Ads stand-in: there is no ad server, so each load ends by telling
// the listener, on the main thread, that no ad came.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdFailure {

    static void report(final AdHolder holder) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.listener != null) {
                    holder.listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    static class AdHolder {
        AdListener listener;
    }
}
