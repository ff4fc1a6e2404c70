// Stand-in for the Unity Ads SDK: no ad service is rebuilt; it records what was asked.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public static String gameId;
    public static int videosShown;

    public static void initialize(Activity activity, String id, Object listener) {
        gameId = id;
    }

    /** A video is ready once the SDK has been initialized. */
    public static boolean isReady() {
        return gameId != null;
    }

    /**
     * This only counts calls and never calls the listener, unlike the Unity Ads SDK, which plays a
     * video and reports to that listener.
     */
    public static void show(Activity activity) {
        videosShown++;
    }
}
