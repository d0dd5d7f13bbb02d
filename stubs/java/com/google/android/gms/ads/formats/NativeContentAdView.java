/*
 * Stand-in for com.google.android.gms.ads.formats.NativeContentAdView (Google Mobile Ads native
 * formats, legacy API), which no package registry serves at the version the app calls: the layout
 * root that shows one native ad and knows which of its child views hold which asset. A click on
 * the call-to-action view goes nowhere, as no ad server is here to record it.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Only image, logo and call-to-action views; the SDK view also takes headline, body and advertiser
 * views.
 */
public class NativeContentAdView extends FrameLayout {

    private View imageView;
    private View callToActionView;
    private NativeAd nativeAd;

    private View logoView;

    public void setLogoView(View view) {
        logoView = view;
    }

    public View getLogoView() {
        return logoView;
    }

    public NativeContentAdView(Context context) {
        super(context);
    }

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(View view) {
        imageView = view;
    }

    public View getImageView() {
        return imageView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
