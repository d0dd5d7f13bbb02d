/*
 * Stand-in for the comScore analytics library (com.comscore.analytics.comScore, 3.x API), which no
 * package registry serves. It sends nothing: it keeps the application context and name and the
 * foreground/UX-activity state the app reports, and logs each change locally.
 */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

public class comScore {

    private static final String TAG = "comScore";

    private static Context appContext;
    private static String appName;
    private static int foregroundCount;
    private static int uxActiveCount;

    public static synchronized void setAppContext(Context context) {
        appContext = context;
    }

    public static synchronized void setAppName(String name) {
        appName = name;
        Log.d(TAG, "app name: " + name);
    }

    public static synchronized void onEnterForeground() {
        foregroundCount++;
        Log.d(TAG, "enter foreground (" + foregroundCount + ")");
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
        Log.d(TAG, "exit foreground (" + foregroundCount + ")");
    }

    public static synchronized void onUxActive() {
        uxActiveCount++;
        Log.d(TAG, "ux active (" + uxActiveCount + ")");
    }

    public static synchronized void onUxInactive() {
        if (uxActiveCount > 0) {
            uxActiveCount--;
        }
        Log.d(TAG, "ux inactive (" + uxActiveCount + ")");
    }
}
