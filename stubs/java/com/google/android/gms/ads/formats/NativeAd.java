/*
 * Stand-in for com.google.android.gms.ads.formats.NativeAd (Google Mobile Ads native formats,
 * legacy API), which no package registry serves at the version the app calls. The stand-in ad
 * loader delivers no ad of its own; a test that wants one subclasses the formats.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    /**
     * Only a drawable; the SDK's Image also gives a URI and scale.
     */
    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
