/*
 * Answers two connectivity questions: general reachability, which it hands to
 * Reachability.isOnline, and whether the active network is Wi-Fi.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks of the player screens.
 */
public class NetworkUtils {

    /**
     * A network that is still connecting counts as available here, whereas isOnWifiNetwork needs
     * it connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Reachability.isOnline(context);
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isOnWifiNetwork(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
