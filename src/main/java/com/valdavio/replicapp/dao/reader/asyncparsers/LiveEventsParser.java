/*
 * Reads an XML programming grid from a stream and turns each "programa" element into a LiveEvent,
 * keeping only those that LiveEvent's own liveEventIsExpired check reports as not expired. parse
 * sets up a pull parser and hands it to readLiveEvents. readLiveEvents checks that the root is
 * "Parrilla", stores the root's "Fecha" day and "TimeZone" offset in instance fields, and then
 * walks the document. readLiveEvent builds one event from a program's attributes and child
 * elements, joining each HH:mm time to the stored day and passing it through the stored offset.
 * readLiveEvent only gets correct times after readLiveEvents has read the root of the same
 * document. The stream is closed whether parse returns or throws.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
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
 * Parser to read Live Events from a stream of xml content and feed the object
 * classes.
 */

public class LiveEventsParser {

    /**
     * Null namespace for parser.require, which then checks only the tag name; with namespace
     * processing off in parse, names are compared exactly as written.
     */
    private static final String ns = null;
    /**
     * Element that groups a program's stream and image URLs; its children are read by the inner
     * loop of readLiveEvent, and the constants down to URL_RTSP_TAG are its child names.
     */
    private static final String LIVE_EVENT_TAG = "EmisionAlterativa";
    private static final String PRODUCT_TAG = "Producto";
    private static final String LIVE_URL_TAG = "UrlDirecto";
    private static final String URL_IMG_TAG = "UrlImg";
    private static final String URL_IMG_HEADER_TAG = "UrlImgCabecera";
    private static final String AUDIO_CONTENT_TYPE_TAG = "TipoContenidoAudio";
    private static final String PRODUCT_NAME_TAG = "NombreProducto";
    private static final String NEXT_URL_TAG = "UrlProximamente";
    private static final String URL_HTTP_TAG = "UrlHttp";
    private static final String STREAMING_TAG = "Streaming";
    private static final String URL_RTSP_TAG = "UrlRtsp";
    /**
     * Root element name; readLiveEvents fails through require if the document starts with anything
     * else. TIME_ZONE_TAG and DATE_TAG are read as attributes of this root.
     */
    private static final String GRID_TAG = "Parrilla";
    private static final String PROGRAM_TAG = "programa";
    private static final String TIME_ZONE_TAG = "TimeZone";
    private static final String DATE_TAG = "Fecha";
    /**
     * From here down each name is looked up twice per program: first as an attribute of the
     * programa start tag, then as a child element, and a child element replaces the attribute
     * value read before it.
     */
    private static final String IDENTIFIER_TAG = "id";
    private static final String TYPE_TAG = "tipo";
    private static final String DESCRIPTION_TAG = "descripcion";
    private static final String START_TAG = "inicio";
    private static final String END_TAG = "fin";
    private static final String REAL_END_TAG = "finReal";
    private static final String REAL_START_TAG = "inicioReal";
    private static final String DURATION_TAG = "duration";
    private static final String HOST_TAG = "presentador";
    private static final String WEB_TAG = "web";
    private static final String BLOG_TAG = "blog";
    private static final String URL_VIDEO_TAG = "urlvideo";
    private static final String PHOTO_TAG = "foto";
    private static final String ORIGINAL_PHOTO_TAG = "foto_ori";
    private static final String ALT_URL_TAG = "alt_url";
    private static final String PROGRAM_COMMENT_TAG = "comentarioprograma";
    private static final String COLOUR_TAG = "color";
    private static final String FILE_TAG = "fichero";
    private static final String IS_ADVERTISEMENT_TAG = "espublicidad";
    private static final String IS_BLOCKED_TAG = "bloqueado";
    private static final String TECHNICAL_COMMENT_TAG = "comentariotecnico";
    private static final String TECHNICAL_COLOR_COMMENT_TAG = "colorcomentariotecnico";
    private static final String PRODUCTION_COMMENT = "comentarioproduccion";
    private static final String PRODUCTION_COLOR_COMMENT = "colorcomentarioproduccion";
    private static final String IS_BLOCK = "esbloque";
    private static final String THESAURO = "thesauro";
    private static final String IS_OUTSTANDING = "preferente";


    /**
     * Day of the grid, taken from the root Fecha attribute and expected as dd/MM/yyyy;
     * readLiveEvent prefixes it to every time. Each parse call overwrites it, together with
     * gmtOffset.
     */
    private String dayDate = "";
    /**
     * Offset string that DateUtils derives from the root TimeZone attribute; it is passed to
     * getTimeForGMT for every parsed time.
     */
    private String gmtOffset = "";
    /**
     * Parses the joined text, for example the day followed by " 21:30", so times must already be
     * cut to hours and minutes by formatHourDate.
     */
    private DateFormat genericHourFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("es", "ES"));


    /**
     * Only failures outside a single program reach the caller as exceptions; failures inside a
     * program's children are absorbed by readLiveEvent, which returns null.
     */
    public ArrayList<LiveEvent> parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // Namespaces are off so that getName returns each tag name exactly as written, which
            // the string comparisons in this class depend on.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the XML declaration or the
            // bytes.
            parser.setInput(in, null);
            // Moves past the prolog and any whitespace to the first start tag, which
            // readLiveEvents then requires to be Parrilla.
            parser.nextTag();
            return readLiveEvents(parser);
        } finally {
            // Closed in finally so the stream is released both on success and on every exception.
            in.close();
        }
    }

    /**
     * Returns the kept programs in document order; a grid with no programa elements gives an empty
     * list rather than null.
     */
    private ArrayList<LiveEvent> readLiveEvents(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<LiveEvent> liveEvents = new ArrayList<LiveEvent>();

        // Throws XmlPullParserException unless the current event is the Parrilla start tag, so the
        // root attributes below are read from the right element.
        parser.require(XmlPullParser.START_TAG, ns, GRID_TAG);

        //Obtenemos el dia al que corresponde esa parrilla
        dayDate = parser.getAttributeValue(null, DATE_TAG);

        //Obtenemos el timezone
        gmtOffset = DateUtils.getInstance(null).getGMTFromOffset(parser.getAttributeValue(null, TIME_ZONE_TAG));

        // Scans events to the end of the document. Text and end tags are passed over, a programa
        // start tag is read as an event, and any other element is skipped whole, so a programa
        // nested inside another element is never reached.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name != null && name.equals(PROGRAM_TAG)) {
                // On return the parser sits on the programa end tag, so the next iteration
                // continues with the following siblings.
                LiveEvent liveEvent = readLiveEvent(parser);
                // readLiveEvent returns null when the program could not be read
                if (liveEvent == null) {
                    // A program whose children failed to read is dropped without ending the scan.
                    continue;
                }
                // Sets the event's calendar day from the root Fecha attribute, the same for every
                // program in the grid; if that text cannot be parsed, the trace is printed and the
                // event is kept without a date.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    liveEvent.setDate(sdf.parse(dayDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Uses the expiry check on LiveEvent itself, evaluated after the date has been
                // set.
                if (!liveEvent.liveEventIsExpired()) {
                    liveEvents.add(liveEvent);
                }
            } else {
                skip(parser);
            }
        }
        return liveEvents;
    }

    /**
     * Called with the parser on a programa start tag. Returns the event with the parser on the
     * matching end tag, or null if reading the children threw.
     */
    private LiveEvent readLiveEvent(XmlPullParser parser) {
        LiveEvent liveEvent = new LiveEvent();

        liveEvent.setIdentifier(parser.getAttributeValue(null, IDENTIFIER_TAG));
        liveEvent.setType(parser.getAttributeValue(null, TYPE_TAG));
        liveEvent.setDescription(parser.getAttributeValue(null, DESCRIPTION_TAG));

        // Each time attribute is handled in the same way. For example, inicio="21:30:00" is cut to
        // 21:30, joined as the day plus " 21:30", parsed with genericHourFormat and passed with
        // gmtOffset to DateUtils.getTimeForGMT. An absent attribute leaves the field unset; an
        // unparsable one prints a trace and also leaves it unset.
        String hourValue = formatHourDate(parser.getAttributeValue(null, START_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                Date date = genericHourFormat.parse(stringDate);
                date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                liveEvent.setStart(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Same steps for inicioReal, stored as the real start.
        hourValue = formatHourDate(parser.getAttributeValue(null, REAL_START_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                Date date = genericHourFormat.parse(stringDate);
                date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                liveEvent.setRealStart(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Same steps for fin, stored as the scheduled end.
        hourValue = formatHourDate(parser.getAttributeValue(null, END_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                Date date = genericHourFormat.parse(stringDate);
                date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                liveEvent.setEnd(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Same steps for finReal, stored as the real end.
        hourValue = formatHourDate(parser.getAttributeValue(null, REAL_END_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                Date date = genericHourFormat.parse(stringDate);
                date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                liveEvent.setRealEnd(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The remaining attributes are copied as raw strings and are null when absent.
        liveEvent.setDuration(parser.getAttributeValue(null, DURATION_TAG));
        liveEvent.setHost(parser.getAttributeValue(null,HOST_TAG));
        liveEvent.setWeb(parser.getAttributeValue(null,WEB_TAG));
        liveEvent.setBlog(parser.getAttributeValue(null,BLOG_TAG));
        liveEvent.setUrlvideo(parser.getAttributeValue(null, URL_VIDEO_TAG));
        liveEvent.setPhoto(parser.getAttributeValue(null, PHOTO_TAG));
        liveEvent.setOriginalPhoto(parser.getAttributeValue(null, ORIGINAL_PHOTO_TAG));
        liveEvent.setAltUrl(parser.getAttributeValue(null, ALT_URL_TAG));
        liveEvent.setProgramComent(parser.getAttributeValue(null, PROGRAM_COMMENT_TAG));
        liveEvent.setColour(parser.getAttributeValue(null, COLOUR_TAG));
        liveEvent.setFile(parser.getAttributeValue(null, FILE_TAG));
        liveEvent.setIsAdvertisement(parser.getAttributeValue(null, IS_ADVERTISEMENT_TAG));
        liveEvent.setIsBlocked(parser.getAttributeValue(null, IS_BLOCKED_TAG));
        liveEvent.setTechnicalComment(parser.getAttributeValue(null, TECHNICAL_COMMENT_TAG));
        liveEvent.setTechnicalColorComment(parser.getAttributeValue(null, TECHNICAL_COLOR_COMMENT_TAG));
        liveEvent.setProductionComment(parser.getAttributeValue(null,PRODUCTION_COMMENT));
        liveEvent.setProductionColorComent(parser.getAttributeValue(null,PRODUCTION_COLOR_COMMENT));
        liveEvent.setIsBlock(parser.getAttributeValue(null, IS_BLOCK));
        liveEvent.setThesauro(parser.getAttributeValue(null, THESAURO));
        // Boolean.valueOf gives true only for "true" in any letter case; an absent or different
        // value gives false.
        liveEvent.setOutstanding(Boolean.valueOf(parser.getAttributeValue(null, IS_OUTSTANDING)));

        try {

            // Ends at the first END_TAG met at this level. That is the programa end tag only if
            // every branch leaves the parser on the end tag of the child it handled. An empty
            // programa element ends the loop at once and keeps the attribute values.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // EmisionAlterativa children are read in a nested loop that stops on
                // EmisionAlterativa's own end tag, so the outer loop then resumes with the next
                // sibling.
                if (name != null && name.equals(LIVE_EVENT_TAG)) {
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String liveEventAttribute = parser.getName();
                        if (liveEventAttribute != null && liveEventAttribute.equals(AUDIO_CONTENT_TYPE_TAG)) {
                            String contentType = XMLUtils.readGenericContentText(parser, AUDIO_CONTENT_TYPE_TAG);
                            // Only the exact text "1" sets true; "0", empty text or anything else
                            // sets false. The Streaming branch below applies the same rule.
                            if ("1".equals(contentType)) {
                                liveEvent.setAudioContentType(true);
                            } else {
                                liveEvent.setAudioContentType(false);
                            }
                        } else if (liveEventAttribute != null && liveEventAttribute.equals(STREAMING_TAG)) {
                            String isStreamingString = XMLUtils.readGenericContentText(parser, STREAMING_TAG);
                            if ("1".equals(isStreamingString)) {
                                liveEvent.setStreaming(true);
                            } else {
                                liveEvent.setStreaming(false);
                            }
                        } else if (liveEventAttribute != null && liveEventAttribute.equals(URL_HTTP_TAG)) {
                            String urlHttp = XMLUtils.readGenericContentText(parser, URL_HTTP_TAG);
                            liveEvent.setUrlHttp(urlHttp);
                        } else if (liveEventAttribute != null && liveEventAttribute.equals(URL_RTSP_TAG)) {
                            String urlRstp = XMLUtils.readGenericContentText(parser, URL_RTSP_TAG);
                            liveEvent.setUrlRstp(urlRstp);
                        } else if (liveEventAttribute != null && liveEventAttribute.equals(URL_IMG_TAG)) {
                            String urlLive = XMLUtils.readGenericContentText(parser, URL_IMG_TAG);
                            liveEvent.setUrlImg(urlLive);
                        } else if (liveEventAttribute != null && liveEventAttribute.equals(URL_IMG_HEADER_TAG)) {
                            String urlLive = XMLUtils.readGenericContentText(parser, URL_IMG_HEADER_TAG);
                            liveEvent.setUrlHeader(urlLive);
                        } else if (liveEventAttribute != null && liveEventAttribute.equals(LIVE_URL_TAG)) {
                            String urlLive = XMLUtils.readGenericContentText(parser, LIVE_URL_TAG);
                            liveEvent.setUrlLive(urlLive);
                        } else if (liveEventAttribute != null && liveEventAttribute.equals(NEXT_URL_TAG)) {
                            String urlComingSoon = XMLUtils.readGenericContentText(parser, NEXT_URL_TAG);
                            liveEvent.setUrlComingSoon(urlComingSoon);
                        } else {
                            // Unknown children of EmisionAlterativa are skipped whole, so their
                            // nested end tags cannot end the inner loop early.
                            XMLUtils.skip(parser);
                        }
                    }
                } else if (name != null && name.equals(IDENTIFIER_TAG)) {
                    // The child element values from here on replace the attribute values set
                    // above, because they are read later.
                    String identetifier = XMLUtils.readGenericContentText(parser, IDENTIFIER_TAG);
                    liveEvent.setIdentifier(identetifier);
                } else if (name != null && name.equals(TYPE_TAG)) {
                    String type = XMLUtils.readGenericContentText(parser, TYPE_TAG);
                    liveEvent.setType(type);
                } else if (name != null && name.equals(DESCRIPTION_TAG)) {
                    String description = XMLUtils.readGenericContentText(parser, DESCRIPTION_TAG);
                    liveEvent.setDescription(description);
                } else if (name != null && name.equals(START_TAG)) {
                    // Child time text goes through the same cut, join, parse and shift steps as
                    // the attributes, but without a null check. If the helper returns null, the
                    // joined text ends in "null", parsing fails, a trace is printed and the field
                    // keeps its earlier value.
                    String startString = XMLUtils.readGenericContentText(parser, START_TAG);
                    startString = formatHourDate(startString);
                    String stringDate = dayDate + " " + startString;
                    try {
                        Date date = genericHourFormat.parse(stringDate);
                        date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                        liveEvent.setStart(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (name != null && name.equals(REAL_START_TAG)) {
                    // Same steps for the inicioReal child element.
                    String startString = XMLUtils.readGenericContentText(parser, REAL_START_TAG);
                    startString = formatHourDate(startString);
                    String stringDate = dayDate + " " + startString;
                    try {
                        Date date = genericHourFormat.parse(stringDate);
                        date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                        liveEvent.setRealStart(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (name != null && name.equals(END_TAG)) {
                    // Same steps for the fin child element.
                    String endString = XMLUtils.readGenericContentText(parser, END_TAG);
                    endString = formatHourDate(endString);
                    String stringDate = dayDate + " " + endString;
                    try {
                        Date date = genericHourFormat.parse(stringDate);
                        date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                        liveEvent.setEnd(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (name != null && name.equals(REAL_END_TAG)) {
                    // Same steps for the finReal child element.
                    String endString = XMLUtils.readGenericContentText(parser, REAL_END_TAG);
                    endString = formatHourDate(endString);
                    String stringDate = dayDate + " " + endString;
                    try {
                        Date date = genericHourFormat.parse(stringDate);
                        date = DateUtils.getInstance(null).getTimeForGMT(date, gmtOffset);
                        liveEvent.setRealEnd(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (name != null && name.equals(DURATION_TAG)) {
                    // Like the attribute copies, these text children are stored as returned, with
                    // no trimming or checking.
                    String duration = XMLUtils.readGenericContentText(parser, DURATION_TAG);
                    liveEvent.setDuration(duration);
                } else if (name != null && name.equals(HOST_TAG)) {
                    String host = XMLUtils.readGenericContentText(parser,HOST_TAG);
                    liveEvent.setHost(host);
                } else if (name != null && name.equals(WEB_TAG)) {
                    String web = XMLUtils.readGenericContentText(parser,WEB_TAG);
                    liveEvent.setWeb(web);
                } else if (name != null && name.equals(BLOG_TAG)) {
                    String blog = XMLUtils.readGenericContentText(parser,BLOG_TAG);
                    liveEvent.setBlog(blog);
                } else if (name != null && name.equals(URL_VIDEO_TAG)) {
                    String urlVideo = XMLUtils.readGenericContentText(parser,URL_VIDEO_TAG);
                    liveEvent.setUrlvideo(urlVideo);
                } else if (name != null && name.equals(PHOTO_TAG)) {
                    String photo = XMLUtils.readGenericContentText(parser,PHOTO_TAG);
                    liveEvent.setPhoto(photo);
                } else if (name != null && name.equals(ORIGINAL_PHOTO_TAG)) {
                    String originalPhoto = XMLUtils.readGenericContentText(parser,ORIGINAL_PHOTO_TAG);
                    liveEvent.setOriginalPhoto(originalPhoto);
                } else if (name != null && name.equals(ALT_URL_TAG)) {
                    String altUrl = XMLUtils.readGenericContentText(parser,ALT_URL_TAG);
                    liveEvent.setAltUrl(altUrl);
                } else if (name != null && name.equals(PROGRAM_COMMENT_TAG)) {
                    String coment = XMLUtils.readGenericContentText(parser,PROGRAM_COMMENT_TAG);
                    liveEvent.setProgramComent(coment);
                } else if (name != null && name.equals(COLOUR_TAG)) {
                    String colour = XMLUtils.readGenericContentText(parser,COLOUR_TAG);
                    liveEvent.setColour(colour);
                } else if (name != null && name.equals(FILE_TAG)) {
                    String file = XMLUtils.readGenericContentText(parser,FILE_TAG);
                    liveEvent.setFile(file);
                } else if (name != null && name.equals(IS_ADVERTISEMENT_TAG)) {
                    String isAdvertisement = XMLUtils.readGenericContentText(parser,IS_ADVERTISEMENT_TAG);
                    liveEvent.setIsAdvertisement(isAdvertisement);
                } else if (name != null && name.equals(IS_BLOCKED_TAG)) {
                    String isBlocked = XMLUtils.readGenericContentText(parser,IS_BLOCKED_TAG);
                    liveEvent.setIsBlocked(isBlocked);
                } else if (name != null && name.equals(TECHNICAL_COMMENT_TAG)) {
                    String comment = XMLUtils.readGenericContentText(parser,TECHNICAL_COMMENT_TAG);
                    liveEvent.setTechnicalComment(comment);
                } else if (name != null && name.equals(TECHNICAL_COLOR_COMMENT_TAG)) {
                    String comment = XMLUtils.readGenericContentText(parser,TECHNICAL_COLOR_COMMENT_TAG);
                    liveEvent.setTechnicalColorComment(comment);
                } else if (name != null && name.equals(PRODUCTION_COMMENT)) {
                    String comment = XMLUtils.readGenericContentText(parser,PRODUCTION_COMMENT);
                    liveEvent.setProductionComment(comment);
                } else if (name != null && name.equals(PRODUCTION_COLOR_COMMENT)) {
                    String comment = XMLUtils.readGenericContentText(parser,PRODUCTION_COLOR_COMMENT);
                    liveEvent.setProductionColorComent(comment);
                } else if (name != null && name.equals(IS_BLOCK)) {
                    String isBlock = XMLUtils.readGenericContentText(parser,IS_BLOCK);
                    liveEvent.setIsBlock(isBlock);
                } else if (name != null && name.equals(THESAURO)) {
                    String thesauro = XMLUtils.readGenericContentText(parser,THESAURO);
                    liveEvent.setThesauro(thesauro);
                } else if (name != null && name.equals(IS_OUTSTANDING)) {
                    // Read through XMLUtils.readBoolean, unlike the attribute form above, which
                    // uses Boolean.valueOf on the raw text.
                    liveEvent.setOutstanding(XMLUtils.readBoolean(parser));
                } else {
                    // Unknown children are skipped with XMLUtils.skip, not with the private skip
                    // of this class.
                    XMLUtils.skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            if (e != null) e.printStackTrace();
            liveEvent = null;
        } catch (IOException e) {
            if (e != null) e.printStackTrace();
            liveEvent = null;
        }
        return liveEvent;
    }


    /**
     * Advances from a start tag to its matching end tag, consuming everything nested inside it.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must begin on a start tag; otherwise the depth count would not correspond to any
        // element.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Depth counts the elements still open, starting with the current one. For <a><b/></a>: on
        // a the depth is 1, <b> raises it to 2, </b> lowers it to 1 and </a> to 0, so the parser
        // stops on a's end tag.
        int depth = 1;
        while (depth != 0) {
            // Text and other event types leave the depth unchanged.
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

    // Drops the seconds from "HH:mm:ss" values
    private String formatHourDate(String hour) {
        // Null passes through unchanged, which lets the attribute branches test for an absent
        // time.
        if (hour == null) {
            hour = null;
        } else {
            // Only a three-part value is cut: "21:30:00" becomes "21:30". A value like "21:30"
            // splits into two parts and is returned unchanged, as is any other shape, which then
            // reaches the date parser as it is.
            String hourSplit[] = hour.split(":");
            if (hourSplit.length == 3) {
                hour = hourSplit[0] + ":" + hourSplit[1];
            }
        }
        return hour;
    }


    /**
     * True only when the event and its end are both set and the current time is after the end. A
     * missing event or end counts as not expired, and an end equal to the current instant is not
     * expired because after is strict.
     */
    private boolean liveEventIsExpired(LiveEvent liveEvent) {
        Date currentDate = new Date();
        if (liveEvent != null && liveEvent.getEnd() != null && currentDate.after(liveEvent.getEnd()))
            return true;
        else
            return false;
    }

}
