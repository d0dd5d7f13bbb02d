/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: the loader of video ads. There is
 * no ad server here, so each request ends, on the main thread, in an AdErrorEvent ("no ads")
 * unless a test has called setFillForTests(true): then the loaded listeners get an AdsManager.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

    private static volatile boolean fill;

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    AdsLoader() {
    }

    public static void setFillForTests(boolean deliver) {
        fill = deliver;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(AdsRequest request) {
        // The request is not read, and fill is taken now, so a later setFillForTests leaves an
        // already posted request unchanged.
        final boolean deliver = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (deliver) {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager());
                    for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(loadedListeners)) {
                        listener.onAdsManagerLoaded(event);
                    }
                } else {
                    AdErrorEvent event = new AdErrorEvent(new AdError("No ads available"));
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                        listener.onAdError(event);
                    }
                }
            }
        });
    }
}
