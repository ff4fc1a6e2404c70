/*
 * Runs three SplashScreenActivity static steps in order on a background thread and returns nothing
 * to the main thread.
 */
package com.meldelix.alravan;

import android.os.AsyncTask;

import biz.obralin.toonrunner.ToonApplication;

/**
 * The splash screen's post-load work: force-upgrade parameters, Google Play connection status and
 * session counters.
 */
class PostLoadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        SplashScreenActivity.initializeForceUpgradeParams();
        SplashScreenActivity.setGooglePlayConnectionStatus();
        SplashScreenActivity.incrementSessions(ToonApplication.getAppContext());
        return null;
    }
}
