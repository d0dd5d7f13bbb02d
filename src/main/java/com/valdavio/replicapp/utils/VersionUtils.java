/*
 * Decides whether the app should force an update, ask for one, or do nothing, by comparing the
 * installed versionName with the forced and recommended versions in the selected station's remote
 * configuration. The forced check runs first and wins; the recommended check matters only if the
 * forced one passes, and it returns ASK only while RemoteConfigDAO reports the recommendation as
 * not yet shown.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valdavio.replicapp.dao.model.settings.StationConfigurationDetail;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;

public class VersionUtils {

    public static RemoteConfigDAO.OperationUpdate checkAppVersion(Context c) {
        StationConfigurationDetail scd = RemoteConfigDAO.getInstance().getSelectedStationDetail();
        // With no selected station detail there is nothing to compare against, so the result is
        // NOTHING.
        if (scd != null) {
            try {
                PackageInfo pInfo = null;
                pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);

                Version version = new Version(pInfo.versionName);
                if (!TextUtils.isEmpty(scd.getVForze())) {
                    try {
                        Version remoteVersion = new Version(scd.getVForze());
                        // Only an exact -1 from compareTo triggers the update; a version string
                        // that cannot be parsed throws IllegalArgumentException, is logged and
                        // skipped, so the next check still runs.
                        if (version.compareTo(remoteVersion) == -1) {
                            return RemoteConfigDAO.OperationUpdate.FORCE;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                if (!TextUtils.isEmpty(scd.getVRecom())) {
                    try {
                        Version remoteVersion = new Version(scd.getVRecom());
                        if (version.compareTo(remoteVersion) == -1) {
                            return RemoteConfigDAO.getInstance().getRecommendShown() ? RemoteConfigDAO.OperationUpdate.NOTHING : RemoteConfigDAO.OperationUpdate.ASK;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
                return RemoteConfigDAO.OperationUpdate.NOTHING;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return RemoteConfigDAO.OperationUpdate.NOTHING;
            }
        }
        return RemoteConfigDAO.OperationUpdate.NOTHING;
    }

}
