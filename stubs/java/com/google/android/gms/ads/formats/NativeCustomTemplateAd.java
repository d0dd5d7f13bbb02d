/*
 * Stand-in for com.google.android.gms.ads.formats.NativeCustomTemplateAd (Google Mobile Ads native
 * formats, legacy API), which no package registry serves at the version the app calls: a custom
 * template ad and its load and click callbacks.
 */
package com.google.android.gms.ads.formats;

/**
 * Lacks the SDK class's asset getters and its click and impression methods.
 */
public abstract class NativeCustomTemplateAd extends NativeAd {

    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
