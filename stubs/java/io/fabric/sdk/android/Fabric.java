/*
 * Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK, which no package registry serves.
 * Fabric.with starts the given kits once; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
            Log.d("Fabric", "started " + kits.length + " kit(s)");
        }
        return singleton;
    }
}
