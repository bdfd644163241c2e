// Stand-in for StartApp's Ad, which no registry here serves: what its listeners are handed.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
