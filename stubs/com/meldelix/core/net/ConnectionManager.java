// Stand-in for the maker's shared connectivity watcher: it follows the system's connectivity broadcasts.
package com.meldelix.core.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alravan.engine.SDK;

/**
 * Each init reads SDK.isOnline; the first also registers a receiver refreshing connected.
 */
public enum ConnectionManager {
    INSTANCE;

    public boolean connected;
    private boolean watching;

    public void init(Context context) {
        connected = SDK.isOnline(context);
        if (watching) return;
        watching = true;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                connected = SDK.isOnline(c);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
