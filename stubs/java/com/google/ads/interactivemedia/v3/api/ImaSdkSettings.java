/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3, 3.x API), which no package
 * registry serves at the version the app calls: the SDK settings the app sets.
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    /**
     * Kept, never read: no request carries them.
     */
    private String language;
    private String ppid;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPpid(String ppid) {
        this.ppid = ppid;
    }
}
