/*
 * Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdView (Google Mobile Ads banner,
 * legacy API), which no package registry serves at the version the app calls. An empty view: there
 * is no ad server here, so loadAd ends, on the main thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL)
 * unless a test has called setFillForTests(true), in which case it ends in onAdLoaded.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private static volatile boolean fill;

    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;
    private AppEventListener appEventListener;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public static void setFillForTests(boolean deliver) {
        fill = deliver;
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize getAdSize() {
        return adSizes != null && adSizes.length > 0 ? adSizes[0] : null;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    /**
     * Nothing is checked, unlike the SDK view, which throws if the ad size or ad unit ID is unset.
     * Fill is read now; a destroy() before the posted result runs, or no listener at that moment,
     * drops the result.
     */
    public void loadAd(PublisherAdRequest request) {
        final boolean deliver = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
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

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        destroyed = true;
    }
}
