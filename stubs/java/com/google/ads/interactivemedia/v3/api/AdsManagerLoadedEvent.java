/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: the event that hands over a loaded
 * AdsManager.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
