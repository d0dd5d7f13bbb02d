/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: where an ad would be shown and
 * with which player.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * An interface in the IMA SDK, but a concrete class here.
 */
public class AdDisplayContainer {

    private VideoAdPlayer player;
    private ViewGroup adContainer;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
