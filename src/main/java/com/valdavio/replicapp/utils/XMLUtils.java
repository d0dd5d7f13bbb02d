/*
 * Pull-parser helpers shared by the feed parsers. readGenericContentText checks that the parser
 * starts on the named start tag, reads the text through readText and checks that it ends on the
 * matching end tag. readBoolean builds on readText, skip steps over a whole element by tracking
 * depth, and getAttributes reads the current tag without moving the parser. Callers must place the
 * parser on a START_TAG first.
 */
package com.valdavio.replicapp.utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers the feed parsers share to read XmlPullParser elements. Each reading method starts on an
 * element's START_TAG and leaves the parser on its END_TAG.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * Text of the element tag (CDATA included), "" when it is empty.
     */
    public static String readGenericContentText(XmlPullParser parser, String tag) throws XmlPullParserException, IOException {
        // require throws XmlPullParserException when the parser isn't on this element's start tag,
        // so a mismatch fails here instead of reading the wrong text.
        parser.require(XmlPullParser.START_TAG, null, tag);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, tag);
        return text;
    }

    public static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        // When the next event is text, it is read and nextTag moves on to the end tag. Otherwise
        // the element was empty, the parser already stands on its end tag, and the result is "".
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * True only for the text "true", in any case; line breaks and tabs around it are ignored.
     */
    public static boolean readBoolean(XmlPullParser parser) throws XmlPullParserException, IOException {
        // "\n  TRUE\t" becomes "TRUE" and gives true; "yes" and "" give false.
        return Boolean.parseBoolean(readText(parser).replaceAll("[\\n\\r\\t]", "").trim());
    }

    /**
     * Skips the current element and all it holds.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth starts at 1 for the current element. Each nested start tag adds one and each end
        // tag removes one, so the loop stops on this element's own end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Attributes of the current START_TAG by name; the parser does not move.
     */
    public static Map<String, String> getAttributes(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> attributes = new HashMap<String, String>();
        // A name that appears twice keeps its last value. A tag without attributes gives an empty
        // map, and so does a parser that is not on a start tag, where the count is -1.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return attributes;
    }
}
