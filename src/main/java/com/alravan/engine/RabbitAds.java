/*
 * Sets up two ad networks when constructed and shows their ads on the activity's UI thread.
 * showAdsNew picks between the two networks using a running call count.
 */
package com.alravan.engine;

import android.app.Activity;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.unity3d.ads.UnityAds;

/**
 * Every failure in initAds, showInter and showVideo is swallowed, so no ad call ever
 * reports an error to the caller.
 */
public class RabbitAds {
    static final String STARTAPP_ADS = "YOUR_STARTAPP_APP_ID";
    static final String UNITY_ADS = "YOUR_UNITY_GAME_ID";
    private Activity activity;
    /**
     * Counts showAdsNew calls, starting from 0. Calls 3, 6, 9 and so on show a video and all other
     * calls show an interstitial.
     */
    int show = 0;

    public RabbitAds(Activity activity) {
        this.activity = activity;
        initAds();
    }

    private void initAds() {
        try {
            UnityAds.initialize(activity, UNITY_ADS, null);
            StartAppAd.init(activity, STARTAPP_ADS, "");
        } catch (Exception error) {
        }
    }

    public void showAdsNew() {
        show++;
        // Example: the first call makes show 1, and 1 % 3 is 1, so an interstitial is shown. The
        // third call makes show 3, and 3 % 3 is 0, so a video is shown.
        if (show % 3 == 0) {
            showVideo();
        } else {
            showInter();
        }
    }

    public void showInter() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    StartAppAd.showAd(activity);
                } catch (Exception e) {
                }
            }
        });

    }

    public void showVideo() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the video network reports no ad ready, the call does nothing and no
                    // interstitial is shown in its place.
                    if (UnityAds.isReady()) UnityAds.show(activity);
                } catch (Exception e) {
                }
            }
        });
    }
}
