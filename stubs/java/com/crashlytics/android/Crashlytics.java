/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric crash reporting), which no package
 * registry serves. Nothing is uploaded: custom keys are kept, and each logged non-fatal exception
 * is written to the local log with the keys set at that time.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new TreeMap<String, String>();

    @Override
    protected void onStart(Context context) {
        Log.d(TAG, "crash reporting kept local");
    }

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    /**
     * A null throwable is still logged here, with the keys only; the real Crashlytics ignores a
     * null exception and logs a warning.
     */
    public static void logException(Throwable throwable) {
        synchronized (keys) {
            Log.w(TAG, "non-fatal " + keys, throwable);
        }
    }
}
