/*
 * Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK, which no package registry serves: the
 * type of the kits that Fabric.with starts (the app passes a Crashlytics kit).
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with with the application context. */
    protected abstract void onStart(Context context);
}
