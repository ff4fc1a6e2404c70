// Stand-in for the maker's shared client id helper: it stores the id in the app's preferences.
package com.meldelix.core.util;

import android.content.Context;

public class ClientIdUtil {
    public static final String PREFERENCES = "meldelix_core";
    public static final String KEY = "client_id";

    public static void setClientId(Context context, String clientId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, clientId).apply();
    }
}
