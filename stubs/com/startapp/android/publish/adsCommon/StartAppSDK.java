// Stand-in for StartApp's StartAppSDK, which no registry here serves. There is no ad server:
// initialising records nothing and every ad load reports failure.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
