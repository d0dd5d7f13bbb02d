/*
 * Normalizes text with java.text.Normalizer and regular expressions; null stays null.
 */
package com.nordetor.google_ads.utils;

import java.text.Normalizer;

/**
 * Text helpers of the ads library.
 */
public class StringUtils {

    /**
     * text made fit for an ad unit path: accents removed, spaces and any other character outside
     * letters, digits and _-./*!<>:() dropped.
     */
    public static String getNormalizeText(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits "ó" into "o" plus a combining accent, which is then removed, so "Canción Ñ 2"
        // becomes "CancionN2" after the second step.
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return plain.replaceAll("[^A-Za-z0-9_\\-./*!<>:()]", "");
    }
}
