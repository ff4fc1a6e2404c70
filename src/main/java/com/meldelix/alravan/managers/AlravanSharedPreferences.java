/*
 * Writes the holiday splash flag into the preference file named by the preference_file_key string
 * resource.
 */
package com.meldelix.alravan.managers;

import android.content.Context;

import biz.obralin.toonrunner.ToonApplication;

import com.dalretec.runner.catrun.aventuregame.R;

/**
 * Flags kept in the app's preference file.
 */
public class AlravanSharedPreferences {
    public static final String HOLIDAY_SPLASH_KEY = "holiday_splash";

    public static void setHolidaySplash(boolean holiday) {
        Context context = ToonApplication.getAppContext();
        // commit writes synchronously, so this call waits until the value is stored on disk.
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean(HOLIDAY_SPLASH_KEY, holiday).commit();
    }
}
