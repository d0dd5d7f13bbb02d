/*
 * Stand-in for com.apptentive.android.sdk.Apptentive (in-app feedback SDK), which no package
 * registry serves at the version the app calls. No interaction is ever shown: engage logs the
 * event locally and answers false.
 */
package com.apptentive.android.sdk;

import android.content.Context;
import android.util.Log;

public class Apptentive {

    public static boolean engage(Context context, String event) {
        Log.d("Apptentive", "event: " + event);
        return false;
    }
}
