/*
 * Reads a plist XML string with xmlwise into NativeAdsSettings, which holds a global enabled flag
 * plus per-section ad settings keyed by the lowercased section id. parse converts the text into
 * nested maps and lists, and readNativeAdsSettings picks out the top-level keys.
 * readNativeAdsSections then builds one item per array entry through readNativeAdsSection. A plist
 * syntax error is logged and yields null, while a value of an unexpected type fails its cast and
 * is not caught here.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.util.Log;

import com.valdavio.replicapp.dao.model.nativeads.NativeAdsSectionItem;
import com.valdavio.replicapp.dao.model.nativeads.NativeAdsSettings;

import java.util.ArrayList;
import java.util.HashMap;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * Native Ads configuration Parser class.
 */
public class NativeAdsParser {

    public NativeAdsParser() {
    }

    /**
     * Method to parse the config file.
     *
     * @param nativeAdsConfiguration String with the native ads configuration.
     * @return The NativeAdsSettings object.
     */
    public NativeAdsSettings parse(String nativeAdsConfiguration) {

        try {
            HashMap<String, Object> map = (HashMap<String, Object>) Plist.objectFromXml(nativeAdsConfiguration);
            return readNativeAdsSettings(map);
        } catch (XmlParseException e) {
            Log.e("PARSEPLISTLOAD", "Error al leer el fichero: " + e.getMessage());
        }
        return null;
    }

    private NativeAdsSettings readNativeAdsSettings(HashMap<String, Object> map) {
        NativeAdsSettings nativeAdsSettings = new NativeAdsSettings();

        // An absent key leaves the matching NativeAdsSettings value as the object was created.
        if (map.containsKey("native_ads_enabled")) {
            nativeAdsSettings.setNativeAdsEnabled((Boolean) map.get("native_ads_enabled"));
        }

        if (map.containsKey("taptap_native_ads")) {
            nativeAdsSettings.setSections(readNativeAdsSections((ArrayList<Object>) map.get("taptap_native_ads")));
        }

        return nativeAdsSettings;
    }

    private HashMap<String, NativeAdsSectionItem> readNativeAdsSections(ArrayList<Object> sections) {
        HashMap<String, NativeAdsSectionItem> sectionsMap = new HashMap<String, NativeAdsSectionItem>();
        // Each entry is cast to a dictionary. Entries that share a section id overwrite earlier
        // ones, so the last one is kept.
        for (Object sectionObject : sections) {
            NativeAdsSectionItem section = readNativeAdsSection((HashMap<String, ?>) sectionObject);
            sectionsMap.put(section.getIdSection(), section);
        }
        return sectionsMap;
    }


    private NativeAdsSectionItem readNativeAdsSection(HashMap<String, ?> map) {
        NativeAdsSectionItem nativeAdsSectionItem = new NativeAdsSectionItem();
        if (map.containsKey("section")) {
            // Lowercasing makes differently cased ids share one key; for example, Portada and
            // portada land on the same entry.
            nativeAdsSectionItem.setIdSection(((String) map.get("section")).toLowerCase());
        }

        if (map.containsKey("sectionAdKey")) {
            nativeAdsSectionItem.setAdKey((String) map.get("sectionAdKey"));
        }

        if (map.containsKey("enable")) {
            nativeAdsSectionItem.setEnabled((Boolean) map.get("enable"));
        }

        if (map.containsKey("position")) {
            nativeAdsSectionItem.setPosition((Integer) map.get("position"));
        }

        return nativeAdsSectionItem;
    }
}
