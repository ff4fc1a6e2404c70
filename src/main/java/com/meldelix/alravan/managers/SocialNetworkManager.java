/*
 * Reads the player id from the app's private preferences file, whose name comes from a string
 * resource, through the application-wide context so callers need no Context of their own.
 */
package com.meldelix.alravan.managers;

import android.content.Context;

import biz.obralin.toonrunner.ToonApplication;

import com.dalretec.runner.catrun.aventuregame.R;

/**
 * The player's social network identity.
 */
public class SocialNetworkManager {
    public static final String PID_KEY = "pid";

    /** The stored player id, empty when none is stored. */
    public static String getPidFromSharedPreferences() {
        Context context = ToonApplication.getAppContext();
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString(PID_KEY, "");
    }
}
