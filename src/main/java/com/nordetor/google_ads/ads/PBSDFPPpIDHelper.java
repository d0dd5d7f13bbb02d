/*
 * Returns a stored random id and creates it on the first call: a UUID with its dashes removed, 32
 * hex characters, saved in the ad library's preferences file.
 */
package com.nordetor.google_ads.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The publisher-provided id sent with ad requests: a random id made on first use and kept for the
 * life of the install, so it says nothing about the user or the device.
 */
public class PBSDFPPpIDHelper {

    private static final String SP_PPID = "publisher_provided_id";

    /**
     * Synchronized on the class, so two threads in one process cannot both find no id and store
     * different ones; commit writes before returning.
     */
    public static synchronized String getIdentifier(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PBSDFPDEFINES.SP_PREF_SPACE, Context.MODE_PRIVATE);
        String id = preferences.getString(SP_PPID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(SP_PPID, id).commit();
        }
        return id;
    }
}
