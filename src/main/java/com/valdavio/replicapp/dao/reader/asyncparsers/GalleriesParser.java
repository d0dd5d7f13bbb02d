/*
 * Parses the galleries XML into Gallery objects with a pull parser. parse walks the root's
 * children until the end of the document, enters each Elementos and hands every Galeria to
 * readGallery, skipping everything else. The stream is closed whether parsing succeeds or throws,
 * and XmlPullParserException or IOException reach the caller.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.picture.Gallery;
import com.valdavio.replicapp.utils.XMLUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the galleries feed: root &gt; Elementos &gt; Galeria { UrlXML, Titulo, UrlImagen }, where
 * UrlXML is the gallery's photo feed.
 */
public class GalleriesParser {

    private static final String ELEMENTS_TAG = "Elementos";
    private static final String GALLERY_TAG = "Galeria";
    private static final String URL_XML_TAG = "UrlXML";
    private static final String TITLE_TAG = "Titulo";
    private static final String URL_PICTURE_TAG = "UrlImagen";

    public ArrayList<Gallery> parse(InputStream in) throws XmlPullParserException, IOException {
        ArrayList<Gallery> galleries = new ArrayList<Gallery>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // The root element's own name is not checked; only Elementos children are looked for
            // beneath it.
            parser.nextTag();
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (!ELEMENTS_TAG.equals(parser.getName())) {
                    XMLUtils.skip(parser);
                    continue;
                }
                // This loop ends at the end tag of Elementos, so several Elementos blocks all add
                // to the same list in document order.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if (GALLERY_TAG.equals(parser.getName())) {
                        galleries.add(readGallery(parser));
                    } else {
                        XMLUtils.skip(parser);
                    }
                }
            }
        } finally {
            in.close();
        }
        return galleries;
    }

    private Gallery readGallery(XmlPullParser parser) throws XmlPullParserException, IOException {
        Gallery gallery = new Gallery();
        // Tags are matched by exact, case-sensitive name. Children may appear in any order; an
        // absent one leaves its setter uncalled, and a repeated one keeps the last value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (URL_XML_TAG.equals(name)) {
                gallery.setUrlXml(XMLUtils.readGenericContentText(parser, URL_XML_TAG));
            } else if (TITLE_TAG.equals(name)) {
                gallery.setTitle(XMLUtils.readGenericContentText(parser, TITLE_TAG));
            } else if (URL_PICTURE_TAG.equals(name)) {
                gallery.setUrlPicture(XMLUtils.readGenericContentText(parser, URL_PICTURE_TAG));
            } else {
                // Unrecognised children are skipped so that their content is not read as a gallery
                // field.
                XMLUtils.skip(parser);
            }
        }
        return gallery;
    }
}
