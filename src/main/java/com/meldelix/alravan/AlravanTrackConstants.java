/*
 * Formats tracking events as pipe-joined strings for AnalyticsTracker and reports whether the
 * device counts as a tablet.
 */
package com.meldelix.alravan;

import android.content.res.Configuration;

import biz.obralin.toonrunner.ToonApplication;

import com.analytics.AnalyticsTracker;

/**
 * Counts sent to the tracking service, each under its numeric id.
 */
public class AlravanTrackConstants {
    public static void ztCount(int id, int value) {
        // The short form leaves all six fields empty: ztCount(7, 3) sends "zt7|||||||3".
        ztCount(id, "", "", "", "", "", "", value);
    }

    /** Tracked as "zt&lt;id&gt;|field1|...|field6|value". */
    public static void ztCount(int id, String field1, String field2, String field3, String field4, String field5,
                               String field6, int value) {
        AnalyticsTracker.getInstance().trackEvent("zt" + id + "|" + field1 + "|" + field2 + "|" + field3 + "|" + field4
                + "|" + field5 + "|" + field6 + "|" + value);
    }

    public static void sessionStartZTrack() {
        AnalyticsTracker.getInstance().trackEvent("session_start");
    }

    public static boolean isTablet() {
        // smallestScreenWidthDp does not change with rotation, so a 600 dp device is a tablet in
        // either orientation and a 599 dp device is not.
        return ToonApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
