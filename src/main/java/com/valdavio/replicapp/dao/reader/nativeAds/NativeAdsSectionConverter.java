package com.valdavio.replicapp.dao.reader.nativeAds;

import com.taptap.nativeads.NativeSectionConverter;

import java.util.ArrayList;

/**
 * Section converter for native ads. Sections are not converted: every method
 * returns null.
 */
public class NativeAdsSectionConverter extends NativeSectionConverter<Object> {

    /**
     * Abstract method to implement, sections are not instantiated.
     *
     * @return null
     */
    @Override public Object instanciateSection() {
        // The section is null, so every setter below receives a null section and ignores it.
        return null;
    }

    /**
     * Abstract method to implement, section arrays are not instantiated.
     *
     * @return null
     */
    @Override public ArrayList<Object> instanciateSectionArrayList() {
        // A null list, not an empty one, so nothing is collected for sections.
        return null;
    }

    /**
     * Abstract method to implement, the is native ads value is ignored.
     *
     * @return null
     */
    @Override public Object setIsNativeAds(Object section, boolean isNativeAds) {
        // Setters return null rather than the section passed in, so no section data ever comes out
        // of this converter.
        return null;
    }

    /**
     * Abstract method to implement, the native ads track is ignored.
     *
     * @return null
     */
    @Override public Object setNativeAdsTrack(Object section, String track) {
        return null;
    }

    /**
     * Abstract method to implement, the brand is ignored.
     *
     * @return null
     */
    @Override public Object setBrand(Object section, String brand) {
        return null;
    }

    /**
     * Abstract method to implement, the section logo is ignored.
     *
     * @return null
     */
    @Override public Object setSectionLogoUrl(Object section, String miniLogoUrl) {
        return null;
    }

    /**
     * Abstract method to implement, the section name is ignored.
     *
     * @return null
     */
    @Override public Object setSectionName(Object section, String name) {
        return null;
    }

    /**
     * Abstract method to implement, the section position is ignored.
     *
     * @return null
     */
    @Override public Object setSectionPosition(Object section, int position) {
        return null;
    }

    /**
     * Abstract method to implement, the section type is ignored.
     *
     * @return null
     */
    @Override public Object setSectionType(Object section, int type) {
        return null;
    }
}
