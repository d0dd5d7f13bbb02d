/*
 * Turns a photo feed read from a stream into a list of PhotoItem, one per item element inside
 * channel. parse walks the document with a pull parser and hands each item to readPhoto, which
 * reads up to the item's end tag so the loop in parse resumes right after it. Every element that
 * neither method wants goes to XMLUtils.skip. The stream is closed when parsing ends, also on
 * failure, so callers must not reuse it.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.picture.PhotoItem;
import com.valdavio.replicapp.utils.XMLUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a gallery's photo feed, an RSS document: rss &gt; channel &gt; item { title, link,
 * description, enclosure url="..." }. The enclosure is the photo.
 */
public class GalleryPhotosParser {

    private static final String CHANNEL_TAG = "channel";
    private static final String ITEM_TAG = "item";
    private static final String TITLE_TAG = "title";
    private static final String LINK_TAG = "link";
    private static final String DESCRIPTION_TAG = "description";
    private static final String ENCLOSURE_TAG = "enclosure";

    /**
     * Returns an empty list, never null, when the feed has no channel or no items. An
     * XmlPullParserException from a malformed document reaches the caller, and the photos read up
     * to that point are lost.
     */
    public ArrayList<PhotoItem> parse(InputStream in) throws XmlPullParserException, IOException {
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work it out from the document.
            parser.setInput(in, null);
            // Moves onto the root element; the loop below then walks into it, so the root itself
            // is never skipped.
            parser.nextTag();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (!CHANNEL_TAG.equals(parser.getName())) {
                    XMLUtils.skip(parser);
                    continue;
                }
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if (ITEM_TAG.equals(parser.getName())) {
                        photos.add(readPhoto(parser));
                    } else {
                        XMLUtils.skip(parser);
                    }
                }
            }
        } finally {
            in.close();
        }
        return photos;
    }

    private PhotoItem readPhoto(XmlPullParser parser) throws XmlPullParserException, IOException {
        PhotoItem photo = new PhotoItem();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (TITLE_TAG.equals(name)) {
                photo.setTitle(XMLUtils.readGenericContentText(parser, TITLE_TAG));
            } else if (LINK_TAG.equals(name)) {
                photo.setLink(XMLUtils.readGenericContentText(parser, LINK_TAG));
            } else if (DESCRIPTION_TAG.equals(name)) {
                photo.setDescription(XMLUtils.readGenericContentText(parser, DESCRIPTION_TAG));
            } else if (ENCLOSURE_TAG.equals(name)) {
                // The url attribute is read before skip moves the parser off this start tag. It is
                // null when the enclosure has none, and the same value fills both url fields.
                String url = parser.getAttributeValue(null, "url");
                photo.setUrl(url);
                photo.setEnclosureUrl(url);
                XMLUtils.skip(parser);
            } else {
                XMLUtils.skip(parser);
            }
        }
        return photo;
    }
}
