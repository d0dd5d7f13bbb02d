/*
 * Holds the native-ad configuration: an on/off flag, an API key, and per-category section settings
 * kept in a map keyed by category id.
 */
package com.valdavio.replicapp.dao.model.nativeads;

import java.util.HashMap;

public class NativeAdsSettings {

    private boolean nativeAdsEnabled;
    /**
     * addSection with an id already present replaces the earlier item, and getSections hands back
     * this same map, so changes a caller makes to it show up here.
     */
    private HashMap<String,NativeAdsSectionItem> sections = new HashMap<>();
    private String apiKey;

    public boolean isNativeAdsEnabled() {
        return nativeAdsEnabled;
    }

    public void setNativeAdsEnabled(boolean nativeAdsEnabled) {
        this.nativeAdsEnabled = nativeAdsEnabled;
    }

    public HashMap<String, NativeAdsSectionItem> getSections() {
        return sections;
    }

    /**
     * Replaces the whole map; if null is passed, a later addSection fails with a
     * NullPointerException.
     */
    public void setSections(HashMap<String, NativeAdsSectionItem> sections) {
        this.sections = sections;
    }

    public void addSection(String categoryId, NativeAdsSectionItem item) {
        this.sections.put(categoryId,item);
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
