/*
 * Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads native ads, legacy API),
 * which no package registry serves at the version the app calls. There is no ad server here, so
 * each request ends, on the main thread, in onAdFailedToLoad(ERROR_CODE_NO_FILL) unless a test has
 * handed in an ad with setFillForTests; that ad then goes to the listener registered for its kind.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class AdLoader {

    private static volatile NativeAd fill;

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /** The ad that later requests deliver; null (the default) means no fill. */
    public static void setFillForTests(NativeAd ad) {
        fill = ad;
    }

    public void loadAd(PublisherAdRequest request) {
        // The request is not read, and fill is taken now. An ad whose kind has no listener is
        // reported as no fill, and with no AdListener the call ends silently.
        final NativeAd ad = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad instanceof NativeAppInstallAd && builder.appInstallListener != null) {
                    builder.appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
                } else if (ad instanceof NativeContentAd && builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded((NativeContentAd) ad);
                } else if (ad instanceof NativeCustomTemplateAd && builder.customListener != null) {
                    builder.customListener.onCustomTemplateAdLoaded((NativeCustomTemplateAd) ad);
                } else if (builder.adListener != null) {
                    builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {

        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener customListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        /**
         * The template ID and click listener are dropped, so any custom fill reaches this listener
         * and no custom click is ever reported.
         */
        public Builder forCustomTemplateAd(String templateId, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            customListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
