/*
 * Checks connectivity through ConnectivityManager's active network info, using the deprecated API
 * with its warning suppressed.
 */
package com.quadarix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, from the platform's connectivity service.
 */
class NetworkMonitor {
    private final Context context;

    NetworkMonitor(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline, and so does a missing active network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
