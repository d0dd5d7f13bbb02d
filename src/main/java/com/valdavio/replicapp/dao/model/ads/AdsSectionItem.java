/*
 * Holds one section's ad settings, with the nested detail item using the same type. The defaults
 * are an empty id, disabled, no positions and no detail item.
 */
package com.valdavio.replicapp.dao.model.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad positions of one app section (idSection is the section id, lower case), with an optional
 * detail section for the section's detail screen. The plist gives positions as integers, the
 * screens read them as strings: they are kept as strings.
 */
public class AdsSectionItem {

    private String idSection = "";
    private boolean enabled;
    private ArrayList<String> positions = new ArrayList<String>();
    private AdsSectionItem adsSectionDetailItem;

    public String getIdSection() {
        return idSection;
    }

    public void setIdSection(String idSection) {
        this.idSection = idSection;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<String> getPositions() {
        return positions;
    }

    /**
     * Each element becomes its String.valueOf form, so Integer 3 gives "3" and a null element
     * gives "null". The list is rebuilt rather than changed, so a list obtained earlier from
     * getPositions keeps the old values.
     */
    public void setPositions(List<?> positions) {
        this.positions = new ArrayList<String>();
        for (Object position : positions) {
            this.positions.add(String.valueOf(position));
        }
    }

    public AdsSectionItem getAdsSectionDetailItem() {
        return adsSectionDetailItem;
    }

    public void setAdsSectionDetailItem(AdsSectionItem adsSectionDetailItem) {
        this.adsSectionDetailItem = adsSectionDetailItem;
    }
}
