/*
 * Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads,
 * legacy API), which no package registry serves at the version the app calls: the targeting of
 * one ad request, built and then sent nowhere.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    /**
     * Every setter drops its argument, so the built request holds no ID, extras, test device or
     * location.
     */
    public static final class Builder {

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
