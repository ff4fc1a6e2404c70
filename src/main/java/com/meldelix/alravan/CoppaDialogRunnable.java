/*
 * Runnable that shows a translated three-string alert on the splash activity. The OK button has no
 * listener, so pressing it only closes the dialog; the alert must run on the main thread to show.
 */
package com.meldelix.alravan;

import android.app.AlertDialog;

import biz.obralin.toonrunner.Game.AlravanLocalization;

/**
 * Shows the age-check popup.
 */
class CoppaDialogRunnable implements Runnable {
    private final SplashScreenActivity activity;

    CoppaDialogRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setTitle(AlravanLocalization.Translate("coppa_title"))
                .setMessage(AlravanLocalization.Translate("coppa_text"))
                .setPositiveButton(AlravanLocalization.Translate("ok"), null)
                .show();
    }
}
