/*
 * Cancels a local notification by id through the system NotificationManager and leaves a crash
 * breadcrumb naming that id.
 */
package com.meldelix.alravan.managers;

import android.app.NotificationManager;
import android.content.Context;

import biz.obralin.toonrunner.ToonApplication;

/**
 * Local notifications.
 */
public class AlravanNotificationManager {
    /** The player opened the app from this notification: it is cleared from the shade. */
    public static void handleLocalNotification(int notificationId) {
        NotificationManager manager = (NotificationManager) ToonApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling an id that is not showing does nothing, so repeat calls are harmless.
        manager.cancel(notificationId);
        MeldelixCrashManager.leaveBreadcrumb("Opened from local notification " + notificationId);
    }
}
