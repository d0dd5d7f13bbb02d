/*
 * Shared constants of the ad code: the native ad formats, the SharedPreferences file, the key for
 * the last location fix time, and the refresh interval, 30 * 60 * 1000 = 1,800,000 ms.
 */
package com.nordetor.google_ads.ads;

/**
 * Constants of the ad library.
 */
public class PBSDFPDEFINES {

    /** Native ad formats that can be requested. */
    public enum NATIVE_AD_TYPE {
        APP_INSTALL,
        APP_CONTENT,
        APP_CUSTOM
    }

    /** SharedPreferences file of the ad library. */
    public static final String SP_PREF_SPACE = "pbs_dfp_preferences";

    /** Key of the time (ms) of the last location fix. */
    public static final String SP_PREF_TIME_LASTUPDATE_COORD = "time_last_update_coord";

    /** Time (ms) after the last fix before the location is refreshed. */
    public static final long TIMETOUPDATE = 30 * 60 * 1000L;
}
