/*
 * Describes where native ads go in one section: which section, which key to ask the native-ads
 * service with, whether ads are on, and at which list index. The configuration parser fills these,
 * and the list code reads them when it builds a section.
 */
package com.valdavio.replicapp.dao.model.nativeads;

/**
 * Where the native-ads configuration puts native ads in one section: adKey is the section's key
 * for the native-ads service, position the index in the list.
 */
public class NativeAdsSectionItem {

    private String idSection = "";
    private String adKey = "";
    /**
     * Defaults to false, so a section stays off unless the configuration sets it.
     */
    private boolean enabled;
    /**
     * Defaults to 0 when never set; no range check is done here, so any int, negative or past the
     * list end, is stored as given.
     */
    private int position;

    public String getIdSection() {
        return idSection;
    }

    public void setIdSection(String idSection) {
        this.idSection = idSection;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
