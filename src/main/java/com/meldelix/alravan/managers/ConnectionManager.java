/*
 * Reports connectivity by delegating to SDK.isOnline with the given context.
 */
package com.meldelix.alravan.managers;

import android.content.Context;

import com.alravan.engine.SDK;

/**
 * Network state for the game's screens.
 */
public class ConnectionManager {
    public static boolean isConnected(Context context) {
        return SDK.isOnline(context);
    }
}
