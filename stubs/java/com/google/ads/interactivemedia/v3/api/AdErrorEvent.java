/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: the event that carries a failed ad
 * request's error.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
