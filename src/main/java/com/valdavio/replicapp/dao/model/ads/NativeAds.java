/*
 * Holds a map of ad section items keyed by string; it starts out null until setSections() is
 * called.
 */
package com.valdavio.replicapp.dao.model.ads;

import java.util.HashMap;

public class NativeAds {
    private HashMap<String, AdsSectionItem> sections;

    public void setSections(HashMap<String, AdsSectionItem> sections) {
        this.sections = sections;
    }

    public HashMap<String, AdsSectionItem> getSections() {
        return sections;
    }
}
