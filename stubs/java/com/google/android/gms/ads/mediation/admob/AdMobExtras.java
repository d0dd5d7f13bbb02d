/*
 * Stand-in for com.google.android.gms.ads.mediation.admob.AdMobExtras (Google Mobile Ads, legacy
 * API), which no package registry serves at the version the app calls: extra key/values that go
 * with an ad request.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    /**
     * Kept, never read: the request builder here drops it.
     */
    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }
}
