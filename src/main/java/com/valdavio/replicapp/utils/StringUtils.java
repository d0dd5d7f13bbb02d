/*
 * Static text helpers: reading a whole stream into a UTF-8 string, stripping combining marks,
 * checking for digits only, cutting text to a length and replacing substrings. The helpers that
 * take text return null for null text, and isNumeric returns false.
 */
package com.valdavio.replicapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;

/**
 * Text helpers of the app.
 */
public class StringUtils {

    /**
     * The whole stream as UTF-8 text, line breaks kept.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly. The stream is not closed here.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    /**
     * The text without accents and other marks: "España" gives "Espana".
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        // NFD splits a letter such as ñ into n plus a combining tilde, and the regex then deletes
        // the combining marks.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * True only for one or more digits 0-9 with nothing else; null and empty text give false.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    /**
     * The first length characters of text, or text when it is shorter.
     */
    public static String limitedTextTo(String text, int length) {
        // limitedTextTo("radio", 3) gives "rad", and text of exactly length characters is returned
        // as it is.
        if (text == null || text.length() <= length) {
            return text;
        }
        return text.substring(0, length);
    }

    /**
     * text with every occurrence of target replaced.
     */
    public static String replaceCharacter(String text, String target, String replacement) {
        if (text == null) {
            return null;
        }
        // String.replace is literal, not a regular expression, so characters such as '.' need no
        // escaping.
        return text.replace(target, replacement);
    }
}
