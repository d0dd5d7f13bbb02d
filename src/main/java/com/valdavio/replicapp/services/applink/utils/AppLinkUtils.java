/*
 * Stateless helpers for app-link requests: wrapping an int in a Vector, splitting text into TTS
 * chunks, shortening text with an ellipsis, breaking a count of seconds into hours, minutes and
 * seconds, and replacing characters in text.
 */
package com.valdavio.replicapp.services.applink.utils;

import com.ford.syncV4.proxy.TTSChunkFactory;
import com.ford.syncV4.proxy.rpc.TTSChunk;
import com.ford.syncV4.proxy.rpc.enums.SpeechCapabilities;
import com.valdavio.replicapp.utils.StringUtils;

import java.util.Arrays;
import java.util.Vector;

public class AppLinkUtils {

    public static Vector<Integer> getVectorFromInt(int idChoiceSet) {
        Vector<Integer> ids = new Vector<Integer>(Arrays.asList(idChoiceSet));
        return ids;
    }

    public static Vector<TTSChunk> ttsChunksFromString(String simpleVoiceString) {
        Vector<TTSChunk> chunks = new Vector<TTSChunk>();

        // split takes a regex, but "::" has no special characters, so it matches literally.
        // Trailing empty pieces are dropped, so "a::b::" gives two chunks, while "a::::b" keeps an
        // empty middle chunk.
        String[] arrVoices = simpleVoiceString.split("::");

        for (String stringChunk : arrVoices) {

            TTSChunk chunk = TTSChunkFactory.createChunk(SpeechCapabilities.TEXT, stringChunk);
            chunks.add(chunk);

        }

        return chunks;

    }

    public static String normalizeString(String _name, int length) {
        String alterative = _name;
        String stringPunto = "...";
        // A text of exactly length characters is shortened too. StringUtils.limitedTextTo is asked
        // for length minus 3 characters before "..." is appended, so for length 10 it is asked for
        // 7.
        if (_name.length() >= length) {
            alterative = StringUtils.limitedTextTo(_name, length - stringPunto.length()) + stringPunto;
        }
        return alterative;
    }

    public static int getHourFromSeconds(int _total_seconds) {
        int hour = _total_seconds / 3600;
        return hour;
    }

    public static int getMinsFromSeconds(int _total_seconds) {
        int hour = _total_seconds / 3600;
        return getMinsFromSeconds(_total_seconds, hour);
    }

    public static int getMinsFromSeconds(int _total_seconds, int _hours) {
        // With 3725 seconds, the hours are 3725 / 3600 = 1 and the minutes are (3725 - 3600) / 60
        // = 2. getSecondsFromSeconds then gives 125 % 60 = 5, so the result reads 1:02:05.
        int mins = (_total_seconds - (_hours * 3600)) / 60;
        return mins;
    }

    public static int getSecondsFromSeconds(int total_seconds) {
        int hour = total_seconds / 3600;
        return getSecondsFromSeconds(total_seconds, hour);
    }

    public static int getSecondsFromSeconds(int total_seconds, int total_hours) {
        int seconds = (total_seconds - (total_hours * 3600)) % 60;
        return seconds;
    }

    public static String scapeCharacter(String text) {
        // Removes apostrophes, maps lowercase á, é, í, ó and ú to plain vowels, and turns "/" and
        // ":" into spaces. With ":" gone, ttsChunksFromString can no longer split the result.
        String result = text.replaceAll("'", "");
        result = result.replaceAll("á", "a");
        result = result.replaceAll("é", "e");
        result = result.replaceAll("í", "i");
        result = result.replaceAll("ó", "o");
        result = result.replaceAll("ú", "u");
        result = result.replaceAll("/", " ");
        result = result.replaceAll(":", " ");
        result = result.replaceAll(" ", " ");

        return result;
    }

}
