/*
 * Runnable that shows a translated alert on the splash activity. Its one button opens a view
 * intent built from the activity's fallback store address with the package name appended.
 */
package com.meldelix.alravan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import biz.obralin.toonrunner.Game.AlravanLocalization;

/**
 * Shows the alert that a newer version is required; its button opens this package's store page.
 */
class ForceUpgradeAlertRunnable implements Runnable {
    private final SplashScreenActivity activity;

    ForceUpgradeAlertRunnable(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The dialog is not cancelable, so back and outside taps leave it up; only the button
        // closes it.
        new AlertDialog.Builder(activity)
                .setTitle(AlravanLocalization.Translate("force_upgrade_title"))
                .setMessage(AlravanLocalization.Translate("force_upgrade_text"))
                .setCancelable(false)
                .setPositiveButton(AlravanLocalization.Translate("force_upgrade_button"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name comes from getPackageName(), so the intent targets
                        // whichever package is installed.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.mFallbackPlayStoreUrl + activity.getPackageName())));
                    }
                })
                .show();
    }
}
