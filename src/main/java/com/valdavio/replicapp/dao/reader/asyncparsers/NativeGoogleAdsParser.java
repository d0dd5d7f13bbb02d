/*
 * Reads a plist XML string with xmlwise into NativeAds, whose sections come from the sections
 * array inside the google_native_ads dictionary. parse converts the text into nested maps and
 * lists, and readNativeAds navigates to that array. readAdsSections then turns each entry into an
 * AdsSectionItem keyed by the lowercased sectionId. A plist syntax error is logged and gives null.
 * Any failure while navigating or casting below that point is printed and gives a NativeAds with
 * no sections set.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.util.Log;

import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.dao.model.ads.NativeAds;

import java.util.ArrayList;
import java.util.HashMap;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * Native Ads configuration Parser class.
 */
public class NativeGoogleAdsParser {

    public NativeGoogleAdsParser() {
    }

    /**
     * Method to parse the config file.
     *
     * @param nativeAdsConfiguration String with the native ads configuration.
     * @return The NativeAds object.
     */
    public NativeAds parse(String nativeAdsConfiguration) {

        try {
            HashMap<String, Object> map = (HashMap<String, Object>) Plist.objectFromXml(nativeAdsConfiguration);
            return readNativeAds(map);
        } catch (XmlParseException e) {
            Log.e("PARSEPLISTLOAD", "Error al leer el fichero: " + e.getMessage());
        }
        return null;
    }

    private NativeAds readNativeAds(HashMap<String, Object> map) {
        NativeAds nativeAds = new NativeAds();
        // The broad catch covers a google_native_ads dictionary without a sections key, whose null
        // array fails in the for loop, as well as entries of the wrong type.
        try {
            if (map.containsKey("google_native_ads")) {
                HashMap<String, Object> googleNativeAds = (HashMap<String, Object>) map.get("google_native_ads");
                ArrayList<Object> arrayListSections = (ArrayList<Object>) googleNativeAds.get("sections");
                nativeAds.setSections(readAdsSections(arrayListSections));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return nativeAds;
    }

    private HashMap<String, AdsSectionItem> readAdsSections(ArrayList<Object> sections) {
        HashMap<String, AdsSectionItem> sectionsMap = new HashMap<String, AdsSectionItem>();
        // Later entries with the same sectionId replace earlier ones in the map.
        for (Object sectionObject : sections) {
            AdsSectionItem section = readAdsSection((HashMap<String, ?>) sectionObject);
            sectionsMap.put(section.getIdSection(), section);
        }
        return sectionsMap;
    }


    private AdsSectionItem readAdsSection(HashMap<String, ?> map) {
        AdsSectionItem adsSectionItem = new AdsSectionItem();
        if (map.containsKey("sectionId")) {
            adsSectionItem.setIdSection(((String) map.get("sectionId")).toLowerCase());
        }

        if (map.containsKey("enable")) {
            adsSectionItem.setEnabled((Boolean) map.get("enable"));
        }

        // The plist list is stored as it is, cast without checking that its elements are Integer.
        if (map.containsKey("positions")) {
            adsSectionItem.setPositions((ArrayList<Integer>) map.get("positions"));
        }

        // sectionDetail is parsed by this same method, so a detail can carry its own sectionId,
        // enable, positions and even a further nested detail.
        if (map.containsKey("sectionDetail")) {
            HashMap<String, Object> sectionDetail = (HashMap<String, Object>) map.get("sectionDetail");
            AdsSectionItem adsSectionDetailItem = readAdsSection(sectionDetail);
            adsSectionItem.setAdsSectionDetailItem(adsSectionDetailItem);
        }

        return adsSectionItem;
    }
}
