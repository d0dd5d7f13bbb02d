/*
 * Queries the system ActivityManager to check whether a service class is running and to name the
 * process currently in the foreground.
 */
package com.valdavio.replicapp.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.valdavio.replicapp.services.MusicService;

import java.util.List;

public class ServiceUtils {
    private static final String TAG = "ServiceUtils";

    public static boolean isServiceRunning(Context ctx, Class<?> serviceClasss) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list with no cap; names are matched, ignoring case,
        // against the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClasss.getName().equalsIgnoreCase(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getActivityInForeground(Context ctx) {
        ActivityManager.RunningAppProcessInfo currentAct = null;

        ActivityManager mngr = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mngr.getRunningAppProcesses();
        if (processInfos.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                // The first foreground process whose reason code is zero wins; the name returned
                // is its process name, and null means none matched.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && processInfo.importanceReasonCode == 0) {
                    currentAct = processInfo;
                    break;
                }
            }
        }

        return (currentAct != null ? currentAct.processName : null);
    }
}
