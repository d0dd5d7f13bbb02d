/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: the manager of a loaded ad. It is
 * only made when a test asks the stand-in loader for fill; init() then reports LOADED, on the
 * main thread, to the event listeners.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();

    AdsManager() {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * Only LOADED is ever sent, and nothing reaches the error listeners; there is no start(), so
     * no ad plays.
     */
    public void init() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdEvent event = new AdEvent(AdEvent.AdEventType.LOADED);
                for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners)) {
                    listener.onAdEvent(event);
                }
            }
        });
    }
}
