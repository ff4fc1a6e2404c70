/*
 * Keeps install and open attribution state in static fields. initialize tags the tracker singleton
 * with the stored player id, and setReferralSources records where an activity was opened from.
 */
package com.meldelix.alravan.managers;

import android.app.Activity;
import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

/**
 * Install and open attribution through the attribution tracker.
 */
public class MobileAppTrackerManager {
    public static String referralSource;

    public static void initialize(Context context) {
        MobileAppTracker.getInstance().setUserId(SocialNetworkManager.getPidFromSharedPreferences());
    }

    /** The app or link that opened this activity, if any. */
    public static void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
        // The calling package is null unless the activity was started for a result, so the
        // intent's data string is tried next; referralSource stays null when both are missing.
        if (referralSource == null && activity.getIntent() != null) {
            referralSource = activity.getIntent().getDataString();
        }
    }
}
