/*
 * A static bridge from game code to a single AbsSDK delegate. Each forwarding method passes its
 * event and arguments to the delegate that init installed, and does nothing once release has
 * cleared it or before init has run. Because all state is one shared static field, any caller
 * anywhere sees the most recently installed delegate. isOnline is a separate connectivity check.
 */
package com.alravan.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SDK {
    public static String TAG = null;
    /**
     * The only shared state in this class. init sets it and release clears it. Every forwarding
     * method checks it for null before each call, so events sent while it is null are silently
     * dropped.
     */
    public static AbsSDK absSDK = null;

    private static final boolean DEBUG = false;

    /**
     * Returns true when the active network is connected or connecting. It returns false when there
     * is no active network or when any exception occurs, for example a null context.
     */
    static public boolean isOnline(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Replaces any earlier delegate outright, so only one delegate receives events at a time.
     */
    public static void init(AbsSDK abs_sdk) {
        absSDK = abs_sdk;
    }

    /**
     * After this call, events are dropped until init is called again.
     */
    public static void release() {
        absSDK = null;
    }

    public static void onExit() {
        if (absSDK != null)
            absSDK.onExit();
    }

    public static void onRate() {
        if (absSDK != null)
            absSDK.onRate();
    }

    public static void onShare() {
        if (absSDK != null)
            absSDK.onShare();
    }

    public static void onGameOver() {
        if (absSDK != null) {
            absSDK.onGameOver();
        }
    }

    public static void onGamePause() {
        if (absSDK != null) {
            absSDK.onGamePause();
        }
    }

    public static void onGameResume() {
        if (absSDK != null) {
            absSDK.onGameResume();
        }
    }

    public static void onGameNextLevel() {
        if (absSDK != null) {
            absSDK.onGameNextLevel();
        }
    }

    public static void onShowInteristitial() {
        if (absSDK != null) {
            absSDK.onShowInteristitial();
        }
    }

    /**
     * The int overload forwards the caller's type value unchanged. The no-argument overload below
     * calls a separate delegate method, not this one with a default value.
     */
    public static void onShowBanner(int type) {
        if (absSDK != null) {
            absSDK.onShowBanner(type);
        }
    }

    public static void onShowBanner() {
        if (absSDK != null) {
            absSDK.onShowBanner();
        }
    }

    public static void onHideBanner() {
        if (absSDK != null) {
            absSDK.onHideBanner();
        }
    }

    public static void onShowMore() {
        if (absSDK != null) {
            absSDK.onShowMore();
        }
    }

    public static void onShowAd(String name) {
        if (absSDK != null) {
            absSDK.onShowAd(name);
        }
    }

    public static void onGameMenuHome() {
        if (absSDK != null) {
            absSDK.onGameMenuHome();
        }
    }

    public static void onBuy(String productId) {
        if (absSDK != null) {
            absSDK.onBuy(productId);
        }
    }

    /**
     * Two onBuy overloads exist, one for a string product id and one for an int product id. Each
     * forwards to the delegate overload with the matching parameter type.
     */
    public static void onBuy(int product_id) {
        if (absSDK != null) {
            absSDK.onBuy(product_id);
        }
    }

    /**
     * Three onShowVideo overloads exist, one taking an int id, one a name and one no argument.
     * Each maps one-to-one onto the delegate overload of the same shape.
     */
    public static void onShowVideo(int videoId) {
        if (absSDK != null) {
            absSDK.onShowVideo(videoId);
        }
    }

    public static void onShowVideo(String name) {
        if (absSDK != null) {
            absSDK.onShowVideo(name);
        }
    }

    public static void onShowVideo() {
        if (absSDK != null) {
            absSDK.onShowVideo();
        }
    }
}
