/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: why an ad request failed.
 */
package com.google.ads.interactivemedia.v3.api;

/**
 * Only a message; the SDK's error type and code are missing here.
 */
public class AdError extends Exception {

    AdError(String message) {
        super(message);
    }
}
