/*
 * Parses the app configuration XML into a map from country name to that country's alarm sounds. A
 * pull parser walks the children of appconfig, descends only into alarmClockAudios and hands each
 * country element to readAudios. The input stream is closed whether parsing succeeds or throws,
 * and parse errors propagate to the caller.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.alarm.AlarmClockAudio;
import com.valdavio.replicapp.utils.XMLUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the alarm sounds of each country from the "appconfig" document:
 * appconfig &gt; alarmClockAudios &gt; country name="..." &gt; audio name="..." file="..." image="...".
 */
public class AlarmClockAudiosParser {

    private static final String MAIN_TAG = "appconfig";
    private static final String ALARM_CLOCK_AUDIOS_TAG = "alarmClockAudios";
    private static final String COUNTRY_TAG = "country";
    private static final String AUDIO_TAG = "audio";

    public HashMap<String, ArrayList<AlarmClockAudio>> parse(InputStream in) throws XmlPullParserException, IOException {
        HashMap<String, ArrayList<AlarmClockAudio>> audios = new HashMap<String, ArrayList<AlarmClockAudio>>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            // The document's root must be appconfig; any other root throws XmlPullParserException
            // before anything is read.
            parser.require(XmlPullParser.START_TAG, null, MAIN_TAG);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (!ALARM_CLOCK_AUDIOS_TAG.equals(parser.getName())) {
                    XMLUtils.skip(parser);
                    continue;
                }
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if (COUNTRY_TAG.equals(parser.getName())) {
                        // The name attribute is read before readAudios moves the parser on. A
                        // repeated country name replaces the earlier list. A country without a
                        // name is stored under the null key, which HashMap allows.
                        audios.put(parser.getAttributeValue(null, "name"), readAudios(parser));
                    } else {
                        XMLUtils.skip(parser);
                    }
                }
            }
        } finally {
            in.close();
        }
        return audios;
    }

    private ArrayList<AlarmClockAudio> readAudios(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<AlarmClockAudio> audios = new ArrayList<AlarmClockAudio>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            if (AUDIO_TAG.equals(parser.getName())) {
                // Attributes are readable only while the parser sits on the start tag, so they are
                // taken before skip is called; a missing attribute comes back as null.
                audios.add(new AlarmClockAudio(parser.getAttributeValue(null, "name"),
                        parser.getAttributeValue(null, "file"), parser.getAttributeValue(null, "image")));
            }
            // Called for every child, whether it is an audio or not, so each child is passed over
            // before the next one is examined.
            XMLUtils.skip(parser);
        }
        return audios;
    }
}
