// Stand-in for Google Mobile Ads' MobileAds, which no registry here serves. There is no ad
// server: initialising records nothing and every ad load reports failure.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
