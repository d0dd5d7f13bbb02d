/*
 * Reports whether the active network is connected or connecting, as the ConnectivityManager system
 * service sees it. NetworkUtils.isNetworkAvailable delegates to it.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device can reach the network now.
 */
public class Reachability {

    /**
     * True when the active network is connected or connecting; false without a context.
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or a null active network both read as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
