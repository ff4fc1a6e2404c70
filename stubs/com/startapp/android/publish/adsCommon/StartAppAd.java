// Stand-in for the StartApp ad SDK: no ad service is rebuilt; it records what was asked.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static String appId;
    public static int adsShown;

    public static void init(Context context, String id, String developerId) {
        appId = id;
    }

    /**
     * This only counts calls, unlike the StartApp SDK, which displays an ad.
     */
    public static void showAd(Context context) {
        adsShown++;
    }
}
