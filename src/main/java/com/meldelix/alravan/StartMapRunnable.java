/*
 * Runnable that clears MeldelixCrashManager's load-in-progress mark and starts the splash's
 * destination intent if one is set, or else MyGamePlayActivity. It then finishes the splash, so
 * back does not return to it.
 */
package com.meldelix.alravan;

import android.content.Intent;

import com.bunny.ui.MyGamePlayActivity;
import com.meldelix.alravan.managers.MeldelixCrashManager;

/**
 * Opens the game screen, or the splash's destination intent when one is set, and closes the splash.
 */
class StartMapRunnable implements Runnable {
    private final SplashScreenActivity activity;

    StartMapRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MeldelixCrashManager.loadFinished();
        Intent intent = activity.mDestinationIntent != null ? activity.mDestinationIntent
                : new Intent(activity, MyGamePlayActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
