/*
 * Stand-in for com.google.android.gms.ads.doubleclick.AppEventListener (Google Mobile Ads, legacy
 * API), which no package registry serves at the version the app calls: app events sent by an ad's
 * creative. The stand-ins never receive a creative, so none is ever sent.
 */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {

    void onAppEvent(String name, String info);
}
