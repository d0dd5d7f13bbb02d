/*
 * Asks the user, in one batch, for coarse location and for external storage read and write access.
 */
package com.valdavio.replicapp.permissions;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class Permissions {

    /**
     * The request code comes back to the activity's permission result callback, which uses it to
     * match this request.
     */
    public static final int REQUEST_PERMISSIONS = 2;

    private static final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
    }
}
