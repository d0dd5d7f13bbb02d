/*
 * Ad settings: a flag for native ads, a map of section items keyed by string, and an array of
 * AdSize values.
 */
package com.valdavio.replicapp.dao.model.ads;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;

public class Ads {
    private boolean nativeAdsEnabled;
    private HashMap<String, AdsSectionItem> sections;
    private AdSize[] sizes;

    public boolean isNativeAdsEnabled() {
        return nativeAdsEnabled;
    }

    public void setNativeAdsEnabled(boolean nativeAdsEnabled) {
        this.nativeAdsEnabled = nativeAdsEnabled;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up here.
     */
    public HashMap<String, AdsSectionItem> getSections() {
        return sections;
    }

    public void setSections(HashMap<String, AdsSectionItem> sections) {
        this.sections = sections;
    }

    /**
     * Needs setSections() to have been given a map first, because sections starts out null. A key
     * that already exists has its item replaced.
     */
    public void addSection(String key, AdsSectionItem section) {
        sections.put(key, section);
    }

    public AdSize[] getSizes() {
        return sizes;
    }

    public void setSizes(AdSize[] sizes) {
        this.sizes = sizes;
    }
}
