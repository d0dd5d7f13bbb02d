/*
 * Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads, legacy API), which no package
 * registry serves at the version the app calls: an ad slot's size in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Only BANNER is defined, and there is no width or height getter, unlike the SDK class.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdSize)) {
            return false;
        }
        AdSize size = (AdSize) other;
        return size.width == width && size.height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
