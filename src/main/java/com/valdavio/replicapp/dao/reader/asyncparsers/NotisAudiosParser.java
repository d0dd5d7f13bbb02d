/*
 * Opens the appconfig document with a pull parser and returns the trimmed text of the first
 * notificationAudio element directly under the root, or null when there is none. The stream is
 * closed on every path, including the early return and any exception.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.utils.XMLUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the name of the push notification sound (a raw resource) from the "appconfig" document:
 * appconfig &gt; notificationAudio. Null when the document names none.
 */
public class NotisAudiosParser {

    private static final String MAIN_TAG = "appconfig";
    private static final String NOTIFICATION_AUDIO_TAG = "notificationAudio";

    public String parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            // Throws XmlPullParserException when the root is anything other than appconfig.
            parser.require(XmlPullParser.START_TAG, null, MAIN_TAG);
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (NOTIFICATION_AUDIO_TAG.equals(parser.getName())) {
                    // The first match wins; any later notificationAudio elements are never read.
                    return XMLUtils.readGenericContentText(parser, NOTIFICATION_AUDIO_TAG).trim();
                }
                XMLUtils.skip(parser);
            }
            return null;
        } finally {
            in.close();
        }
    }
}
