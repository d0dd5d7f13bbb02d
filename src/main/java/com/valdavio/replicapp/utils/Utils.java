/*
 * Static helpers that copy a stream in fixed chunks, convert dp to pixels, and turn telephony and
 * connectivity state into short labels such as a carrier name, a radio technology name, or "wifi",
 * "mobile" or "none". No method keeps state, and the three device queries fetch a system service
 * from the given Context on every call, so each needs a Context that can reach those services.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read so a
     * short final chunk is not padded. Neither stream is closed here, so the caller owns both; any
     * exception ends the copy quietly, leaving whatever was already written in the output.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // Read bytes from input stream

                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;

                // Write bytes to output stream
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Change dp into pixels
     *
     * @param measure, dp
     * @return pixels as equivalent
     */
    public static int getPixelFromDp(Context context, float measure) {
        Resources r = context.getResources();
        // The float result is truncated by the cast, not rounded: at density 1.5, 10 dp gives 15
        // px but 3 dp gives 4.5 and so returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, measure, r.getDisplayMetrics());
    }

    public static String getCarrierName(Context c) {
        TelephonyManager e = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = e.getNetworkOperatorName();
        // TextUtils.isEmpty covers both null and an empty name, so either yields "none".
        if (!TextUtils.isEmpty(carrierName)) {
            return carrierName;
        }
        return "none";
    }

    public static String getCarrierConnection(Context c) {
        String network;
        TelephonyManager mTelephonyManager = (TelephonyManager)
                c.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = mTelephonyManager.getNetworkType();

        // Most types map to their own name, but LTE is reported as "4G" and HSPAP as "3G"; any
        // type not listed, including NETWORK_TYPE_UNKNOWN, falls through to "unknown".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                network = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                network = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                network = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                network = "EVDO_A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                network = "EVDO_0";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                network = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                network = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                network = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                network = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                network = "IDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                network = "EVDO_B";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                network = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                network = "EHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                network = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                network = "3G";
                break;
            default:
                network = "unknown";
        }
        return network;
    }

    public static String checkTypeConnectivityCrashlyticsReposrtPhone(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Connecting counts as connected here, and a null NetworkInfo for a type counts as that
        // network being absent.
        boolean is3g = mobile != null && mobile.isConnectedOrConnecting();
        boolean isWifi = wifi != null && wifi.isConnectedOrConnecting();
        if (!is3g && !isWifi) {
            return "none";
        }else {
            // Wi-Fi wins when both are up: mobile connected and Wi-Fi still connecting returns
            // "wifi".
            return isWifi?"wifi":"mobile";
        }
    }
}
