/*
 * Reads a news index XML stream into a list of NewsIndex entries. parse moves to the root element
 * and then scans the document for Elementos elements. Inside each one, every NEWS child is built
 * by readNewsIndex and every other child goes to XMLUtils.skip, as do start tags outside
 * Elementos. readNewsIndex fills its fields from child elements through readText, which leaves the
 * parser on the child's end tag so the surrounding loops stay in step. readBoolean, readInteger
 * and the private skip follow the same pattern for other value types.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.news.NewsIndex;
import com.valdavio.replicapp.utils.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsIndexParser {

    private static final String ns = null;

    /*
        Tag names
    */
    private static final String NEWS_INDEX_TAG = "NEWS";
    private static final String ELEMENTS_TAG = "Elementos";
    private static final String URL_XML_TAG = "UrlXML";
    private static final String NAME_TAG = "Nombre";
    private static final String TITLE_TAG = "Titulo";
    private static final String SUBTITLE_TAG = "Subtitulo";
    private static final String EFFECTIVE_START_DATE_TAG = "FechaVigenciaIni";
    private static final String EFFECTIVE_END_DATE_TAG = "FechaVigenciaFin";
    private static final String URL_PICTURE_TAG = "UrlImagen";

    /**
     * Parses the news index elements found inside the elements tag, skipping all other tags.
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public ArrayList<NewsIndex> parse(InputStream in) throws XmlPullParserException, IOException {
        // An empty list comes back when no Elementos element is found, and the stream is closed in
        // the finally block either way.
        ArrayList<NewsIndex> elements;
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();

            elements = new ArrayList<NewsIndex>();

            // After nextTag the parser sits on the root start tag, so the first next() steps into
            // the root's children.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if (name != null && name.equals(ELEMENTS_TAG)) {
                    // The first end tag reached at this level ends the inner loop. readNewsIndex
                    // returns on the NEWS end tag, so the next() here steps past it.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                        String galleryAttribute = parser.getName();
                        if (galleryAttribute != null && galleryAttribute.equals(NEWS_INDEX_TAG)) {
                            // readNewsIndex returns null on a read error, and that value is added
                            // as it is, so the list can hold null entries.
                            NewsIndex newsIndex = readNewsIndex(parser);
                            elements.add(newsIndex);
                        } else {
                            XMLUtils.skip(parser);
                        }
                    }
                } else {
                    XMLUtils.skip(parser);
                }

            }
        } finally {
            in.close();
        }
        return elements;
    }

    /**
     * Reading a news index, null if it could not be read
     */
    private NewsIndex readNewsIndex(XmlPullParser parser) {
        // Consumes the children of the current NEWS element and returns with the parser on its end
        // tag. Unknown children go to XMLUtils.skip, and a repeated child overwrites the earlier
        // value.
        NewsIndex newsIndex = new NewsIndex();
        try {
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if (name != null && name.equals(URL_XML_TAG)) {
                    newsIndex.setUrlXml(readText(parser));
                } else if (name != null && name.equals(NAME_TAG)) {
                    newsIndex.setName(readText(parser));
                } else if (name != null && name.equals(TITLE_TAG)) {
                    newsIndex.setTitle(readText(parser));
                } else if (name != null && name.equals(SUBTITLE_TAG)) {
                    newsIndex.setSubtitle(readText(parser));
                } else if (name != null && name.equals(EFFECTIVE_START_DATE_TAG)) {
                    newsIndex.setEffectiveStartDate(readText(parser));
                } else if (name != null && name.equals(EFFECTIVE_END_DATE_TAG)) {
                    newsIndex.setEffectiveEndDate(readText(parser));
                } else if (name != null && name.equals(URL_PICTURE_TAG)) {
                    newsIndex.setUrlPicture(readText(parser));
                } else {
                    XMLUtils.skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            // Any read error discards the partly filled entry, so the caller receives null
            // instead.
            if (e != null) e.printStackTrace();
            newsIndex = null;
        } catch (IOException e) {
            if (e != null) e.printStackTrace();
            newsIndex = null;
        }

        return newsIndex;
    }


    /**
     * Reading text method. Reads for example tags like: <Fecha>Texto</Fecha>
     *
     * @return The content of tags
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The empty string is returned when the next event is not text. For <Titulo/>, for
        // example, next() is already the end tag, which is where the caller expects the parser to
        // be.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Literal CDATA markers left in the text, such as <![CDATA[Hola]]> arriving as plain
            // characters, are removed. replace drops every occurrence of a marker, not only those
            // at the ends.
            if (result.startsWith("<![CDATA[") && result.endsWith("]]>")) {
                result = result.replace("<![CDATA[", "").replace("]]>", "");
            }
            // Moves to the element's end tag so that the caller's loop continues with the next
            // sibling.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Reading boolean method. Reads for example tags like: <Fecha>true | false</Fecha>
     *
     * @return The content of tags, true if it's true, false any other case
     * @throws IOException
     * @throws XmlPullParserException
     */
    private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        Boolean result = false;
        if (parser.next() == XmlPullParser.TEXT) {
            // Only newlines and tabs are removed, so a value with a space, such as " true", reads
            // as false.
            String value = parser.getText().replace("\n", "").replace("\t", "");
            if (value.equalsIgnoreCase("true")) {
                result = true;
            }
            parser.nextTag();
        }
        return result;
    }

    /**
     * Reading a numeric value. Reads for example tags like: <Fecha>64</Fecha>
     *
     * @return The content of tags in a number, 0 if it is not a number
     * @throws IOException
     * @throws XmlPullParserException
     */
    private int readInteger(XmlPullParser parser) throws IOException, XmlPullParserException {
        int result = 0;
        if (parser.next() == XmlPullParser.TEXT) {
            String value = parser.getText().replace("\n", "").replace("\t", "");
            try {
                // Non-digits such as 6a, or an overflowing value such as 99999999999, throw here,
                // and the exception is swallowed so the result stays 0.
                result = Integer.parseInt(value);
            } catch (Exception e) {
            }
            parser.nextTag();
        }
        return result;
    }

    /**
     * Skipping tags
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Starting on a start tag with depth 1, each nested start tag adds one and each end tag
        // subtracts one. The walk therefore stops on the end tag that matches the element it began
        // on.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
