/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: the player that would show a video
 * ad. The app only hands one through; nothing is ever played on it.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Empty, unlike the SDK interface, which declares play, pause and callback methods.
 */
public interface VideoAdPlayer {
}
