/*
 * Parses the featured XML into FeaturedItem objects with a pull parser. parse finds every
 * Elementos element below the root, skipping other children, and readFeaturedItem fills one item
 * from each Destacado inside it. The input stream is closed in every case, and parse errors
 * propagate to the caller. An empty Elementos gives an empty list.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.featured.FeaturedItem;
import com.valdavio.replicapp.utils.XMLUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the home screen's featured feed:
 * root &gt; Elementos &gt; Destacado { Tipo, Titulo, UrlImagen, Link, UrlXML }.
 */
public class FeaturedParser {

    private static final String ELEMENTS_TAG = "Elementos";
    private static final String FEATURED_TAG = "Destacado";
    private static final String TYPE_TAG = "Tipo";
    private static final String TITLE_TAG = "Titulo";
    private static final String PICTURE_URL_TAG = "UrlImagen";
    private static final String LINK_TAG = "Link";
    private static final String FEED_URL_TAG = "UrlXML";

    public ArrayList<FeaturedItem> parse(InputStream in) throws XmlPullParserException, IOException {
        ArrayList<FeaturedItem> items = new ArrayList<FeaturedItem>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag moves onto the root element, whose name is never checked, so any root with
            // the expected children is accepted.
            parser.nextTag();
            // The loop runs until END_DOCUMENT rather than the root's end tag, so the root's
            // closing tag is passed over by the START_TAG check instead of ending the loop.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (!ELEMENTS_TAG.equals(parser.getName())) {
                    XMLUtils.skip(parser);
                    continue;
                }
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    // Children of Elementos other than Destacado are skipped whole, so unknown
                    // entries do not stop parsing; several Elementos blocks all add to one list in
                    // document order.
                    if (FEATURED_TAG.equals(parser.getName())) {
                        items.add(readFeaturedItem(parser));
                    } else {
                        XMLUtils.skip(parser);
                    }
                }
            }
        } finally {
            in.close();
        }
        return items;
    }

    private FeaturedItem readFeaturedItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        FeaturedItem item = new FeaturedItem();
        // Children may come in any order. A missing one leaves its setter uncalled, and a repeated
        // one overwrites the earlier value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (TYPE_TAG.equals(name)) {
                // readGenericContentText is given the tag name it expects, which matches the
                // element the parser is currently on.
                item.setType(XMLUtils.readGenericContentText(parser, TYPE_TAG));
            } else if (TITLE_TAG.equals(name)) {
                item.setTitle(XMLUtils.readGenericContentText(parser, TITLE_TAG));
            } else if (PICTURE_URL_TAG.equals(name)) {
                item.setPictureUrl(XMLUtils.readGenericContentText(parser, PICTURE_URL_TAG));
            } else if (LINK_TAG.equals(name)) {
                item.setLink(XMLUtils.readGenericContentText(parser, LINK_TAG));
            } else if (FEED_URL_TAG.equals(name)) {
                item.setFeedUrl(XMLUtils.readGenericContentText(parser, FEED_URL_TAG));
            } else {
                XMLUtils.skip(parser);
            }
        }
        return item;
    }
}
