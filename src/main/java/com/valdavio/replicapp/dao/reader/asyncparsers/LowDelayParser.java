/*
 * Turns an XML programme grid read from a stream into a list of LowDelay objects, keeping only
 * those whose own liveEventIsExpired check returns false. parse builds a pull parser without
 * namespace processing, moves it to the root element and hands it to readLowDelayEvents. That
 * method requires a Parrilla root and stores its Fecha and TimeZone attributes in instance fields.
 * It then reads each programa element with readLowDelayEvent, which fills the event first from
 * attributes and then from child elements, so a child value overrides an attribute of the same
 * name. Because dayDate, gmtOffset and genericHourFormat are per-instance state rewritten on every
 * parse, one instance should not run two parses at once.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.dao.model.lowdelay.LowDelay;
import com.valdavio.replicapp.utils.DateUtils;
import com.valdavio.replicapp.utils.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for XMLs in lowdelay.
 */
public class LowDelayParser {

    /**
     * Passing a null namespace to require means the namespace is not checked, only the event type
     * and the element name.
     */
    private static final String ns = null;
    
    /**
     * These names are looked up twice on a programa element: once as attribute names and once as
     * child element names, so one constant serves both lookups.
     */
    private static final String FILE_TAG = "fichero";
    private static final String PROGRAM_TAG = "programa";
    private static final String START_TAG = "inicio";
    private static final String REAL_START_TAG = "inicioReal";
    private static final String REAL_END_TAG = "finReal";
    private static final String END_TAG = "fin";
    private static final String IS_ADVERTISEMENT_TAG = "espublicidad";
    private static final String PROGRAM_COMMENT_TAG = "comentarioprograma";
    private static final String TYPE_TAG = "tipo";
    private static final String HOST_TAG = "presentador";
    private static final String GRID_TAG = "Parrilla";
    private static final String DATE_TAG = "Fecha";
    private static final String TIME_ZONE_TAG = "TimeZone";
    private static final String COLOUR_TAG = "color";
    private static final String DESCRIPTION_TAG = "descripcion";
    private static final String PRODUCTION_COMMENT = "comentarioproduccion";
    private static final String TECHNICAL_COMMENT_TAG = "comentariotecnico";
    private static final String IS_BLOCKED_TAG = "bloqueado";
    private static final String DURATION_TAG = "duration";
    private static final String IDENTIFIER_TAG = "id";
    private static final String ORIGINAL_PHOTO_TAG = "foto_ori";
    private static final String PHOTO_TAG = "foto";
    private static final String WEB_TAG = "web";
    private static final String BLOG_TAG = "blog";
    private static final String ALT_URL_TAG = "alt_url";
    private static final String URL_VIDEO_TAG = "urlvideo";
    /**
     * Container element whose own children carry the streaming fields; it is read by a nested loop
     * in readLowDelayEvent rather than as plain text.
     */
    private static final String LIVE_EVENT_TAG = "EmisionAlterativa";
    private static final String AUDIO_CONTENT_TYPE_TAG = "TipoContenidoAudio";
    private static final String STREAMING_TAG = "Streaming";
    private static final String URL_HTTP_TAG = "UrlHttp";
    private static final String URL_RTSP_TAG = "UrlRtsp";
    private static final String MOUNT = "mount";
    private static final String URL_IMG_TAG = "UrlImg";
    private static final String URL_IMG_HEADER_TAG = "UrlImgCabecera";
    private static final String LIVE_URL_TAG = "UrlDirecto";
    private static final String NEXT_URL_TAG = "UrlProximamente";
    private static final String TECHNICAL_COLOR_COMMENT_TAG = "colorcomentariotecnico";
    private static final String PRODUCTION_COLOR_COMMENT = "colorcomentarioproduccion";
    private static final String IS_BLOCK = "esbloque";
    private static final String IS_OUTSTANDING = "preferente";
    private static final String THESAURO = "thesauro";
    
    private static final String PRODUCT_TAG = "Producto";
    private static final String PRODUCT_NAME_TAG = "NombreProducto";
    
    /**
     * Set from the grid's Fecha attribute before any programa is read, and then joined with every
     * time value. It must therefore be in dd/MM/yyyy form, because it is parsed alone with that
     * pattern and also as the date part of genericHourFormat.
     */
    private String dayDate = "";
    /**
     * Offset string produced by DateUtils from the grid's TimeZone attribute; it is passed to
     * getTimeForGMT to shift each parsed start or end time.
     */
    private String gmtOffset = "";
    /**
     * Parses strings of the form "dayDate HH:mm". Seconds must already have been cut off by
     * formatHourDate, since the pattern has no seconds field. SimpleDateFormat keeps internal
     * state, so this shared instance is another reason not to parse concurrently with one parser
     * object.
     */
    private DateFormat genericHourFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("es", "ES"));


    /**
     * Parse the stream and obtain the events from programme grid.
     * 
     * @param in
     *            - stream with the XML; it is closed afterwards.
     * @return - the non expired low delay events.
     * @throws XmlPullParserException
     * @throws IOException
     */
    public ArrayList<LowDelay> parse(InputStream in) throws XmlPullParserException, IOException {
        // The finally block closes the stream whether parsing succeeds, returns early or throws.
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // With namespace processing off, getName returns the raw element name, so the constant
            // comparisons below match names exactly as written in the XML.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the XML declaration or the
            // stream itself.
            parser.setInput(in, null);
            // Moves to the first start tag, skipping whitespace and the prolog. This is needed
            // because readLowDelayEvents calls require on the current event, which must already be
            // the root start tag.
            parser.nextTag();

            return readLowDelayEvents(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Get events for low delay. Only non expired events.
     * 
     * @throws XmlPullParserException
     * @throws IOException
     */
    private ArrayList<LowDelay> readLowDelayEvents(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Exceptions thrown here, such as a root element that is not Parrilla, propagate out of
        // parse; read errors inside one programa do not, because readLowDelayEvent catches them
        // itself.
        ArrayList<LowDelay> lowDelayEvents = new ArrayList<LowDelay>();

        // Fails with XmlPullParserException unless the parser sits on a Parrilla start tag.
        parser.require(XmlPullParser.START_TAG, ns, GRID_TAG);

        // Load date and time zone attributes of the grid
        dayDate = parser.getAttributeValue(null, LowDelayParser.DATE_TAG);
        // Both grid attributes must be stored before the loop, because readLowDelayEvent uses
        // dayDate and gmtOffset for every time it builds.
        gmtOffset = DateUtils.getInstance(null).getGMTFromOffset(parser.getAttributeValue(null,
                LowDelayParser.TIME_ZONE_TAG));

        // Every start tag in the document is examined here. A programa is read in full, and any
        // other element is skipped with its whole subtree. So programa elements are found only
        // when they are not nested inside some other non-programa element. End tags and text
        // events fall through without action.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // Starts by looking for the program tag
                if (name != null && name.equals(LowDelayParser.PROGRAM_TAG)) {
                    // When this returns, the parser normally sits on the programa end tag, so the
                    // outer loop resumes with whatever follows it.
                    LowDelay lowDelay = readLowDelayEvent(parser);
                    if (lowDelay == null) {
                        // The parser cannot be relied on after a read error, so the events
                        // collected so far are returned.
                        break;
                    }
                    // The event's date is the grid day alone, parsed with a date-only pattern,
                    // separate from the start and end instants built from the same day. A
                    // ParseException leaves the date unset, but the event is still considered for
                    // the list.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        lowDelay.setDate(sdf.parse(dayDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The expiry filter uses the LowDelay object's own method, so an event is
                    // dropped only when that method reports it as expired.
                    if (!lowDelay.liveEventIsExpired()) {
                        lowDelayEvents.add(lowDelay);
                    }
                } else {
                    skip(parser);
                }
            }
        }
        return lowDelayEvents;
    }

    /**
     * Parse one low delay event.
     * 
     * @return - the parsed event, or null if the XML could not be read.
     */
    private LowDelay readLowDelayEvent(XmlPullParser parser) {
        // Attributes are read first and every missing attribute gives null. Child elements read
        // later can then replace any of these values.
        LowDelay lowDelayEvent = new LowDelay();
        // hourValue and date are reused for every time field below, and each use overwrites the
        // previous value.
        String hourValue = null;
        Date date = null;

        lowDelayEvent.setIdentifier(parser.getAttributeValue(null, LowDelayParser.IDENTIFIER_TAG));
        lowDelayEvent.setType(parser.getAttributeValue(null, LowDelayParser.TYPE_TAG));
        lowDelayEvent.setDescription(parser.getAttributeValue(null, LowDelayParser.DESCRIPTION_TAG));
        // Times may come as HH:mm:ss, so they are cut to HH:mm before being joined with the day.
        // For example, an inicio of 21:30:45 becomes "dayDate 21:30", which is parsed in the
        // Spanish locale and then shifted by gmtOffset.
        hourValue = formatHourDate(parser.getAttributeValue(null, LowDelayParser.START_TAG));
        // A missing attribute leaves start unset instead of trying to parse a string ending in
        // "null".
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate),
                        gmtOffset);
                lowDelayEvent.setStart(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The real start follows the same trim, join, parse and shift steps as the planned start.
        hourValue = formatHourDate(parser.getAttributeValue(null, LowDelayParser.REAL_START_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate),
                        gmtOffset);
                lowDelayEvent.setRealStart(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The planned end follows the same trim, join, parse and shift steps.
        hourValue = formatHourDate(parser.getAttributeValue(null, LowDelayParser.END_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate),
                        gmtOffset);
                lowDelayEvent.setEnd(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The real end follows the same trim, join, parse and shift steps.
        hourValue = formatHourDate(parser.getAttributeValue(null, LowDelayParser.REAL_END_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate),
                        gmtOffset);
                lowDelayEvent.setRealEnd(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The duration is kept as the raw attribute string, without any time conversion.
        lowDelayEvent.setDuration(parser.getAttributeValue(null, LowDelayParser.DURATION_TAG));
        lowDelayEvent.setHost(parser.getAttributeValue(null, LowDelayParser.HOST_TAG));
        lowDelayEvent.setWeb(parser.getAttributeValue(null, LowDelayParser.WEB_TAG));
        lowDelayEvent.setBlog(parser.getAttributeValue(null, LowDelayParser.BLOG_TAG));
        lowDelayEvent.setUrlvideo(parser.getAttributeValue(null, LowDelayParser.URL_VIDEO_TAG));
        lowDelayEvent.setPhoto(parser.getAttributeValue(null, LowDelayParser.PHOTO_TAG));
        lowDelayEvent.setOriginalPhoto(parser.getAttributeValue(null, LowDelayParser.ORIGINAL_PHOTO_TAG));
        lowDelayEvent.setAltUrl(parser.getAttributeValue(null, LowDelayParser.ALT_URL_TAG));
        lowDelayEvent.setProgramComent(parser.getAttributeValue(null, LowDelayParser.PROGRAM_COMMENT_TAG));
        lowDelayEvent.setColour(parser.getAttributeValue(null, LowDelayParser.COLOUR_TAG));
        lowDelayEvent.setFile(parser.getAttributeValue(null, LowDelayParser.FILE_TAG));
        // The flag attributes, such as advertisement, blocked and block, are stored as raw
        // strings; only the two streaming flags below are turned into booleans.
        lowDelayEvent.setIsAdvertisement(parser.getAttributeValue(null, LowDelayParser.IS_ADVERTISEMENT_TAG));
        lowDelayEvent.setIsBlocked(parser.getAttributeValue(null, LowDelayParser.IS_BLOCKED_TAG));
        lowDelayEvent.setTechnicalComment(parser.getAttributeValue(null,
                LowDelayParser.TECHNICAL_COMMENT_TAG));
        lowDelayEvent.setTechnicalColorComment(parser.getAttributeValue(null,
                LowDelayParser.TECHNICAL_COLOR_COMMENT_TAG));
        lowDelayEvent.setProductionComment(parser.getAttributeValue(null, LowDelayParser.PRODUCTION_COMMENT));
        lowDelayEvent.setProductionColorComent(parser.getAttributeValue(null,
                LowDelayParser.PRODUCTION_COLOR_COMMENT));
        lowDelayEvent.setIsBlock(parser.getAttributeValue(null, LowDelayParser.IS_BLOCK));
        lowDelayEvent.setThesauro(parser.getAttributeValue(null, LowDelayParser.THESAURO));

        // Load nested attributes and tags.
        try {
            // The loop ends at the first END_TAG met at this level, which is the programa end tag.
            // This holds only if each child handler consumes its own element up to its end tag, so
            // that no child end tag is seen here.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name != null && name.equals(LowDelayParser.LIVE_EVENT_TAG)) {
                        // Live event tag
                        String liveLowDelayAttribute = null;
                        // This inner loop stops at the EmisionAlterativa end tag and then returns
                        // control to the programa loop.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                liveLowDelayAttribute = parser.getName();
                                if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.AUDIO_CONTENT_TYPE_TAG)) {
                                    // The flag is true only when the text is exactly "1". Any
                                    // other text, including "0", "true" or a null result, gives
                                    // false, and the constant-first equals keeps a null from
                                    // throwing.
                                    lowDelayEvent.setAudioContentType("1".equals(XMLUtils.readGenericContentText(
                                            parser, LowDelayParser.AUDIO_CONTENT_TYPE_TAG)));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.STREAMING_TAG)) {
                                    // The streaming flag follows the same rule: true only for the
                                    // exact text "1".
                                    lowDelayEvent.setStreaming("1"
                                            .equals(XMLUtils.readGenericContentText(parser,
                                                    LowDelayParser.STREAMING_TAG)));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.URL_HTTP_TAG)) {
                                    lowDelayEvent.setUrlHttp(XMLUtils.readGenericContentText(parser,
                                            LowDelayParser.URL_HTTP_TAG));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.URL_RTSP_TAG)) {
                                    lowDelayEvent.setUrlRstp(XMLUtils.readGenericContentText(parser,
                                            LowDelayParser.URL_RTSP_TAG));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.URL_IMG_TAG)) {
                                    lowDelayEvent.setUrlImg(XMLUtils.readGenericContentText(parser,
                                            LowDelayParser.URL_IMG_TAG));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.URL_IMG_HEADER_TAG)) {
                                    lowDelayEvent.setUrlHeader(XMLUtils.readGenericContentText(parser,
                                            LowDelayParser.URL_IMG_HEADER_TAG));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.LIVE_URL_TAG)) {
                                    lowDelayEvent.setUrlLive(XMLUtils.readGenericContentText(parser,
                                            LowDelayParser.LIVE_URL_TAG));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.NEXT_URL_TAG)) {
                                    lowDelayEvent.setUrlComingSoon(XMLUtils.readGenericContentText(parser,
                                            LowDelayParser.NEXT_URL_TAG));
                                } else if (liveLowDelayAttribute != null
                                        && liveLowDelayAttribute.equals(LowDelayParser.MOUNT)) {
                                    lowDelayEvent.setMount(XMLUtils.readGenericContentText(parser,
                                            LowDelayParser.MOUNT));
                                } else {
                                    // Unknown children of EmisionAlterativa are consumed whole, so
                                    // their nested tags cannot be mistaken for the container's end
                                    // tag.
                                    XMLUtils.skip(parser);
                                }
                            }
                        }
                    } else if (name != null && name.equals(LowDelayParser.IDENTIFIER_TAG)) {
                        // A child element with the same name as an attribute overrides the value
                        // read from the attribute above.
                        lowDelayEvent.setIdentifier(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.IDENTIFIER_TAG));
                    } else if (name != null && name.equals(LowDelayParser.TYPE_TAG)) {
                        lowDelayEvent.setType(XMLUtils.readGenericContentText(parser, LowDelayParser.TYPE_TAG));
                    } else if (name != null && name.equals(LowDelayParser.DESCRIPTION_TAG)) {
                        lowDelayEvent.setDescription(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.DESCRIPTION_TAG));
                    } else if (name != null && name.equals(LowDelayParser.START_TAG)) {
                        // Unlike the attribute path, this branch parses without a null guard. If
                        // the resulting string cannot be parsed, the ParseException handler keeps
                        // any start value already set from the attribute.
                        hourValue = formatHourDate(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.START_TAG));
                        String stringDate = dayDate + " " + hourValue;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(
                                    genericHourFormat.parse(stringDate), gmtOffset);
                            lowDelayEvent.setStart(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (name != null && name.equals(LowDelayParser.REAL_START_TAG)) {
                        // The real start child element overrides the attribute value in the same
                        // way; a failed parse keeps the earlier value.
                        hourValue = formatHourDate(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.REAL_START_TAG));
                        String stringDate = dayDate + " " + hourValue;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(
                                    genericHourFormat.parse(stringDate), gmtOffset);
                            lowDelayEvent.setRealStart(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (name != null && name.equals(LowDelayParser.END_TAG)) {
                        // The end child element overrides the attribute value in the same way; a
                        // failed parse keeps the earlier value.
                        hourValue = formatHourDate(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.END_TAG));
                        String stringDate = dayDate + " " + hourValue;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(
                                    genericHourFormat.parse(stringDate), gmtOffset);
                            lowDelayEvent.setEnd(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (name != null && name.equals(LowDelayParser.REAL_END_TAG)) {
                        // The real end child element overrides the attribute value in the same
                        // way; a failed parse keeps the earlier value.
                        hourValue = formatHourDate(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.REAL_END_TAG));
                        String stringDate = dayDate + " " + hourValue;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(
                                    genericHourFormat.parse(stringDate), gmtOffset);
                            lowDelayEvent.setRealEnd(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (name != null && name.equals(LowDelayParser.DURATION_TAG)) {
                        lowDelayEvent.setDuration(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.DURATION_TAG));
                    } else if (name != null && name.equals(LowDelayParser.HOST_TAG)) {
                        lowDelayEvent.setHost(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.HOST_TAG));
                    } else if (name != null && name.equals(LowDelayParser.WEB_TAG)) {
                        lowDelayEvent.setWeb(XMLUtils.readGenericContentText(parser, LowDelayParser.WEB_TAG));
                    } else if (name != null && name.equals(LowDelayParser.BLOG_TAG)) {
                        lowDelayEvent.setBlog(XMLUtils.readGenericContentText(parser, LowDelayParser.BLOG_TAG));
                    } else if (name != null && name.equals(LowDelayParser.URL_VIDEO_TAG)) {
                        lowDelayEvent.setUrlvideo(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.URL_VIDEO_TAG));
                    } else if (name != null && name.equals(LowDelayParser.PHOTO_TAG)) {
                        lowDelayEvent.setPhoto(XMLUtils.readGenericContentText(parser, LowDelayParser.PHOTO_TAG));
                    } else if (name != null && name.equals(LowDelayParser.ORIGINAL_PHOTO_TAG)) {
                        lowDelayEvent.setOriginalPhoto(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.ORIGINAL_PHOTO_TAG));
                    } else if (name != null && name.equals(LowDelayParser.ALT_URL_TAG)) {
                        lowDelayEvent.setAltUrl(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.ALT_URL_TAG));
                    } else if (name != null && name.equals(LowDelayParser.PROGRAM_COMMENT_TAG)) {
                        lowDelayEvent.setProgramComent(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.PROGRAM_COMMENT_TAG));
                    } else if (name != null && name.equals(LowDelayParser.COLOUR_TAG)) {
                        lowDelayEvent.setColour(XMLUtils.readGenericContentText(parser, LowDelayParser.COLOUR_TAG));
                    } else if (name != null && name.equals(LowDelayParser.FILE_TAG)) {
                        lowDelayEvent.setFile(XMLUtils.readGenericContentText(parser, LowDelayParser.FILE_TAG));
                    } else if (name != null && name.equals(LowDelayParser.IS_ADVERTISEMENT_TAG)) {
                        lowDelayEvent.setIsAdvertisement(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.IS_ADVERTISEMENT_TAG));
                    } else if (name != null && name.equals(LowDelayParser.IS_BLOCKED_TAG)) {
                        lowDelayEvent.setIsBlocked(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.IS_BLOCKED_TAG));
                    } else if (name != null && name.equals(LowDelayParser.TECHNICAL_COMMENT_TAG)) {
                        lowDelayEvent.setTechnicalComment(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.TECHNICAL_COMMENT_TAG));
                    } else if (name != null && name.equals(LowDelayParser.TECHNICAL_COLOR_COMMENT_TAG)) {
                        lowDelayEvent.setTechnicalColorComment(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.TECHNICAL_COLOR_COMMENT_TAG));
                    } else if (name != null && name.equals(LowDelayParser.PRODUCTION_COMMENT)) {
                        lowDelayEvent.setProductionComment(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.PRODUCTION_COMMENT));
                    } else if (name != null && name.equals(LowDelayParser.PRODUCTION_COLOR_COMMENT)) {
                        lowDelayEvent.setProductionColorComent(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.PRODUCTION_COLOR_COMMENT));
                    } else if (name != null && name.equals(LowDelayParser.IS_BLOCK)) {
                        lowDelayEvent.setIsBlock(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.IS_BLOCK));
                    } else if (name != null && name.equals(LowDelayParser.THESAURO)) {
                        lowDelayEvent.setThesauro(XMLUtils.readGenericContentText(parser,
                                LowDelayParser.THESAURO));
                    } else {
                        XMLUtils.skip(parser);
                    }
                }
            }
        } catch (XmlPullParserException e) {
            if (e != null) {
                e.printStackTrace();
            }
            lowDelayEvent = null;
        } catch (IOException e) {
            if (e != null) {
                e.printStackTrace();
            }
            lowDelayEvent = null;
        }
        return lowDelayEvent;
    }

    /**
     * Skip the current tag together with all its nested tags.
     * 
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The parser must be on a start tag; otherwise the depth count below would start out of
        // step with the document.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the open elements, starting with the current one. For <a><b/></a>: entering
        // on a gives 1, the start of b gives 2, the end of b gives 1, and the end of a gives 0.
        // The parser is then left on a's end tag, and the caller's next call to next moves past
        // the skipped element.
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

    /**
     * Cut a time with the format HH:mm:ss down to HH:mm.
     * 
     * @param hourDate
     *            - string with the time.
     * @return - cutted time, or the given string if it has no seconds.
     */
    private String formatHourDate(String hourDate) {
        String[] chuncks;
        String date;

        // A null input returns null, and the attribute branches of readLowDelayEvent rely on that
        // to skip a missing time.
        if (hourDate == null) {
            date = null;
        } else {
            // Split on ":". "21:30:45" gives three chunks and becomes "21:30". "21:30" gives two
            // chunks and is returned unchanged. "21" or a string with four parts is also returned
            // as is.
            chuncks = hourDate.split(":");
            // Together the two conditions mean exactly three chunks; the first test can never
            // change the outcome.
            if (chuncks.length != 2 && chuncks.length == 3) {
                date = chuncks[0] + ":" + chuncks[1];
            } else {
                date = hourDate;
            }
        }
        return date;
    }

    /**
     * Check if the current live event is expired or not.
     * 
     * @return true if is expired. False in other case.
     */
    private boolean liveEventIsExpired(LiveEvent liveEvent) {
        // The current time is taken once per call, so a later call on the same event can give a
        // different answer.
        Date currentDate = new Date();

        // Both a null event and a missing end count as not expired, so such events are kept rather
        // than filtered out.
        if (liveEvent == null) {
            return false;
        }
        if (liveEvent.getEnd() == null) {
            return false;
        }
        // after is strict: an end equal to the current instant is not yet expired; only an end
        // strictly in the past returns true.
        if (currentDate.after(liveEvent.getEnd())) {
            return true;
        } else {
            return false;
        }
    }
}
