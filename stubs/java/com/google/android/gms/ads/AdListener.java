/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, legacy play-services-ads
 * API), which no package registry serves at the version the app calls. The app subclasses it to
 * hear how an ad request ended.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
