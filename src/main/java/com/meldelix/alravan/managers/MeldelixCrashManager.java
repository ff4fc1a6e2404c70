/*
 * Keeps crash context in memory, as a capped breadcrumb list and every handled exception. It also
 * uses a private preference file to spot a load that never ended. loadStarted copies the previous
 * mark into a static field and then sets it; loadFinished, called from StartMapRunnable, clears
 * it. A crash between the two therefore leaves the mark for the next start, and didCrashOnLastLoad
 * means something only after loadStarted has run.
 */
package com.meldelix.alravan.managers;

import android.content.Context;
import android.content.SharedPreferences;

import biz.obralin.toonrunner.ToonApplication;

import com.meldelix.core.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash reporting: breadcrumbs, handled exceptions, and whether the last load began and never
 * finished.
 */
public class MeldelixCrashManager {
    static final String TAG = "MeldelixCrashManager";
    static final String PREFERENCES = "meldelix_crash";
    static final String LOAD_IN_PROGRESS_KEY = "load_in_progress";
    static final int MAX_BREADCRUMBS = 50;
    public static final List<String> breadcrumbs = new ArrayList<String>();
    public static final List<Throwable> handledExceptions = new ArrayList<Throwable>();
    private static boolean sCrashedOnLastLoad;

    public static synchronized void leaveBreadcrumb(String breadcrumb) {
        // At 50 entries the oldest is dropped before adding, so the list keeps the latest 50;
        // removing index 0 shifts every remaining entry.
        if (breadcrumbs.size() == MAX_BREADCRUMBS) breadcrumbs.remove(0);
        breadcrumbs.add(breadcrumb);
    }

    public static synchronized void logHandledException(Throwable throwable) {
        Log.e(TAG, throwable.toString());
        handledExceptions.add(throwable);
    }

    private static SharedPreferences preferences() {
        return ToonApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Marks a load as begun; a mark still set from the last load means it never finished. */
    public static void loadStarted() {
        // The old mark must be read before the write; reversed, every start would report a crash.
        sCrashedOnLastLoad = preferences().getBoolean(LOAD_IN_PROGRESS_KEY, false);
        preferences().edit().putBoolean(LOAD_IN_PROGRESS_KEY, true).commit();
    }

    public static void loadFinished() {
        preferences().edit().putBoolean(LOAD_IN_PROGRESS_KEY, false).commit();
    }

    public static boolean didCrashOnLastLoad() {
        return sCrashedOnLastLoad;
    }
}
