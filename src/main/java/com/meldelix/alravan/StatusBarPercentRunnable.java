/*
 * Runnable that sizes the splash status bar to a percent of the screen width and slides the bar
 * icon to the bar's right edge.
 */
package com.meldelix.alravan;

import android.view.ViewGroup;

/**
 * Shows the given percent of the splash status bar and moves the bar icon to its end.
 */
class StatusBarPercentRunnable implements Runnable {
    private final SplashScreenActivity activity;
    private final float percent;

    StatusBarPercentRunnable(SplashScreenActivity activity, float percent) {
        this.activity = activity;
        this.percent = percent;
    }

    @Override
    public void run() {
        // Percent is clamped to 0..100 before scaling: on a 1080 px screen, 50 gives 540 px and
        // 130 gives 1080 px.
        int width = (int) (activity.mScreenWidth * Math.max(0f, Math.min(100f, percent)) / 100f);
        ViewGroup.LayoutParams layoutParams = activity.mStatusBarLayout.getLayoutParams();
        layoutParams.width = width;
        activity.mStatusBarLayout.setLayoutParams(layoutParams);
        activity.mStatusBarIcon.setTranslationX(width);
    }
}
