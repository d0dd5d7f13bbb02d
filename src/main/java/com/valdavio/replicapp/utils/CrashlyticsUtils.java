/*
 * Sends non-fatal error reports to Crashlytics. Each report method first sets the shared keys from
 * setCommonErrorCrashliticsFields, then its own keys and an ERROR-CODE, and finally logs a newly
 * created PlayerCrashlyticsReportError, so the keys are in place before the exception is recorded.
 * The codes are 100 for Triton and streaming URL errors, 101 for player URL errors and 102 for
 * screen errors.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.valdavio.replicapp.dao.reader.SettingsDAO;

public class CrashlyticsUtils {

    public enum ErrorType {
        TRITON_ERROR
        , PLAYER_URL_ERROR
    }

    public static void reportTritonError(Context context, String station, String mount) {

        try {

            setCommonErrorCrashliticsFields(context);

            // A null or empty station or mount is skipped, which leaves that key untouched rather
            // than setting it to an empty value.
            if (!TextUtils.isEmpty(station)) {
                Crashlytics.setString("STATION", station);
            }
            if (!TextUtils.isEmpty(mount)) {
                Crashlytics.setString("MOUNT", mount);
            }
            Crashlytics.setInt("ERROR-CODE", 100);

            // The exception is thrown only to be caught just below and handed to logException; it
            // never leaves the method.
            throw new PlayerCrashlyticsReportError();

        } catch (PlayerCrashlyticsReportError cre) {
            Crashlytics.logException(cre);
        }

    }

    public static void reportStreamingUrlError(Context context, String url) {

        try {

            setCommonErrorCrashliticsFields(context);

            // Shares code 100 with reportTritonError, but unlike that method it sets URL, and does
            // so without an empty check.
            Crashlytics.setInt("ERROR-CODE", 100);
            Crashlytics.setString("URL", url);

            throw new PlayerCrashlyticsReportError();

        } catch (PlayerCrashlyticsReportError cre) {
            Crashlytics.logException(cre);
        }

    }

    public static void reportPlayerUrlError(Context context, String url) {

        try {

            setCommonErrorCrashliticsFields(context);
            Crashlytics.setInt("ERROR-CODE", 101);
            Crashlytics.setString("URL", url);

            throw new PlayerCrashlyticsReportError();

        } catch (PlayerCrashlyticsReportError cre) {
            Crashlytics.logException(cre);

        }
    }

    public static void reportScreenError(Context context, String url, String screenTag) {
        try {

            setCommonErrorCrashliticsFields(context);

            Crashlytics.setInt("ERROR-CODE", 102);
            Crashlytics.setString("URL", url);
            Crashlytics.setString("SCREEN", screenTag);

            throw new PlayerCrashlyticsReportError();

        } catch (PlayerCrashlyticsReportError cre) {
            Crashlytics.logException(cre);
        }
    }

    /**
     * Reads the domain from the SettingsDAO singleton and the connection and carrier details from
     * Utils. The report methods only catch PlayerCrashlyticsReportError, so an exception from any
     * of these calls reaches their caller.
     */
    public static void setCommonErrorCrashliticsFields(Context context) {

        String domainValue = SettingsDAO.getInstance().getCrashlyticsDomain();

        Crashlytics.setString("USER_CONNECTION", Utils.checkTypeConnectivityCrashlyticsReposrtPhone(context));
        Crashlytics.setString("CARRIER_INFO", Utils.getCarrierName(context));
        Crashlytics.setString("CARRIER_CONNECTION", Utils.getCarrierConnection(context));
        Crashlytics.setString("DOMAIN", domainValue);

    }


}
