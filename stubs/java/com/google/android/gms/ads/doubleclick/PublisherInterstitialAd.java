/*
 * Stand-in for com.google.android.gms.ads.doubleclick.PublisherInterstitialAd (Google Mobile Ads,
 * legacy API), which no package registry serves at the version the app calls. There is no ad
 * server here, so loadAd ends, on the main thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL) and
 * isLoaded stays false, unless a test has called setFillForTests(true): then the ad is loaded,
 * and show() opens it (onAdOpened) once.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class PublisherInterstitialAd {

    private static volatile boolean fill;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private AppEventListener appEventListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public static void setFillForTests(boolean deliver) {
        fill = deliver;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    /**
     * No ad unit ID check, unlike the SDK, which throws without one.
     */
    public void loadAd(PublisherAdRequest request) {
        final boolean deliver = fill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = deliver;
                if (adListener == null) {
                    return;
                }
                if (deliver) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * onAdOpened comes at once on the caller's thread and onAdClosed never follows, unlike the
     * SDK, where closing the shown ad calls it.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
