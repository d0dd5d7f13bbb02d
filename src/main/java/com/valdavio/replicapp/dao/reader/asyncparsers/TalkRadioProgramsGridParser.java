/*
 * Turns a programme-grid XML stream into a ProgramsGrid that holds a list of Program objects.
 * parse sets up a pull parser without namespace processing and hands it to readProgramsGrid. That
 * method reads the root's date, product and time-zone attributes, then calls readProgram for each
 * programme element. The root's date string and the offset derived from its time zone are kept in
 * instance fields so readProgram can join each clock time to the day and shift it. Those fields
 * are overwritten on every parse, so calls on one instance must not overlap.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.model.grid.ProgramsGrid;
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

public class TalkRadioProgramsGridParser {

    /**
     * Element names read inside each programme; readProgram matches them exactly and
     * case-sensitively.
     */
    private static final String IDENTIFIER_TAG = "id";
    private static final String IS_ADVERTISEMENT_TAG = "espublicidad";
    private static final String TYPE_TAG = "tipo";
    private static final String DESCRIPTION_TAG = "descripcion";
    private static final String THESAURO = "thesauro";

    /**
     * Offset computed from the root's TimeZone attribute in readProgramsGrid and passed to
     * DateUtils.getTimeForGMT for every start and end time; it stays empty until a grid has been
     * read.
     */
    private String gmtOffset = "";

    /**
     * Root element and its attribute names; PROGRAM_TAG and the names after it are child element
     * names rather than attributes.
     */
    private static final String GRID_TAG = "Parrilla";
    private static final String DATE_TAG = "Fecha";
    private static final String PRODUCT_TAG = "Producto";
    private static final String PRODUCT_NAME_TAG = "NombreProducto";
    private static final String TIME_ZONE_TAG = "TimeZone";
    private static final String PROGRAM_TAG = "programa";
    private static final String PROGRAM_ID_TAG = "IdPrograma";
    private static final String START_TAG = "inicio";
    private static final String REAL_START_TAG = "inicioReal";
    private static final String END_TAG = "fin";
    private static final String REAL_END_TAG = "finReal";
    private static final String DURATION_TAG = "duration";
    private static final String COLOUR_TAG = "color";
    private static final String IS_BLOCKED_TAG = "bloqueado";

    private static final String URL_VIDEO_TAG = "urlvideo";
    private static final String PHOTO_TAG = "foto";
    private static final String ORIGINAL_PHOTO_TAG = "foto_ori";
    private static final String ALT_URL_TAG = "alt_url";
    private static final String FILE_TAG = "fichero";

    private static final String HOST_TAG = "presentador";
    private static final String TECHNICAL_COMMENT_TAG = "comentariotecnico";
    private static final String TECHNICAL_COLOR_COMMENT_TAG = "colorcomentariotecnico";
    private static final String PRODUCTION_COMMENT = "comentarioproduccion";
    private static final String PRODUCTION_COLOR_COMMENT = "colorcomentarioproduccion";
    private static final String PROGRAM_COMMENT_TAG = "comentarioprograma";
    private static final String WEB_TAG = "web";
    private static final String BLOG_TAG = "blog";
    private static final String IS_BLOCK = "esbloque";

    // We use no namespace
    private static final String ns = null;

    /**
     * The stream is closed in the finally block whether parsing succeeds or throws. nextTag moves
     * to the first start tag, which readProgramsGrid requires to be Parrilla.
     */
    public ProgramsGrid parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the XML declaration or the content.
            parser.setInput(in, null);
            parser.nextTag();
            return readProgramsGrid(parser);
        } finally {
            in.close();
        }
    }

    private ProgramsGrid readProgramsGrid(XmlPullParser parser) throws XmlPullParserException, IOException {
        ProgramsGrid programsGrid = new ProgramsGrid();
        ArrayList<Program> programs = new ArrayList<>();

        // Throws XmlPullParserException unless the current event is the start of Parrilla, so
        // nothing is read from a document with another root.
        parser.require(XmlPullParser.START_TAG, ns, GRID_TAG);

        // Stored before any programme is read because readProgram prefixes every hour with this
        // day; the value must be in dd/MM/yyyy form to match genericHourFormat.
        dayDate = parser.getAttributeValue(null, DATE_TAG);
        programsGrid.setDateString(parser.getAttributeValue(null, DATE_TAG));

        programsGrid.setProductName(parser.getAttributeValue(null, PRODUCT_NAME_TAG));
        programsGrid.setProduct(parser.getAttributeValue(null, PRODUCT_TAG));

        // Derived once per grid and reused for every time in it.
        gmtOffset = DateUtils.getInstance(null).getGMTFromOffset(parser.getAttributeValue(null, TIME_ZONE_TAG));
        programsGrid.setTimeZone(parser.getAttributeValue(null, TIME_ZONE_TAG));

        // Walks to the end of the document rather than to the root's end tag. Each programme
        // element, matched ignoring case, is read in full by readProgram, and any other start tag
        // goes to XMLUtils.skip.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the program tag
            if (name != null && name.equalsIgnoreCase(PROGRAM_TAG)) {
                Program program = readProgram(parser);
                programs.add(program);
            } else {
                XMLUtils.skip(parser);
            }
        }

        programsGrid.setPrograms(programs);
        return programsGrid;
    }

    /**
     * Parses the day joined to an hour, e.g. the day string plus " 21:30". The pattern uses the
     * Spanish locale and the default time zone before DateUtils applies gmtOffset.
     */
    private DateFormat genericHourFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("es", "ES"));

    /**
     * Date attribute of the current grid, set by readProgramsGrid. While it is empty, the joined
     * string " 21:30" does not match genericHourFormat, so every time is left unset.
     */
    private String dayDate = "";
    // This methods parses a program
    private Program readProgram(XmlPullParser parser) {
        Program program = new Program();

        // XML or I/O errors inside a programme are caught here: the stack trace is printed and
        // null is returned instead of a partly filled Program.
        try {

            // Now we can get its id attribute
            program.setIdentifier(parser.getAttributeValue(null, IDENTIFIER_TAG));

            // Loops until the next end tag. That tag is the programme's own end tag only if each
            // child handler leaves the parser on that child's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name != null && name.equals(TYPE_TAG)) {
                    program.setType(XMLUtils.readGenericContentText(parser, TYPE_TAG));
                } else if (name != null && name.equals(DESCRIPTION_TAG)) {
                    program.setDescription(XMLUtils.readGenericContentText(parser, DESCRIPTION_TAG));
                } else if (name != null && name.equals(START_TAG)) {
                    // formatHourDate drops the seconds first, so 07:00:00 becomes 07:00. The
                    // result is joined to dayDate, parsed and shifted by gmtOffset. A
                    // ParseException only prints the trace and leaves start unset; reading of the
                    // other fields continues.
                    String hourValue = formatHourDate(XMLUtils.readGenericContentText(parser, START_TAG));
                    if (hourValue != null) {
                        String stringDate = dayDate + " " + hourValue;

                        Date date;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                            program.setStart(date);

                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }

                } else if (name != null && name.equals(REAL_START_TAG)) {
                    // Same steps as the start time, storing the real start.
                    String hourValue = formatHourDate(XMLUtils.readGenericContentText(parser, REAL_START_TAG));
                    if (hourValue != null) {
                        String stringDate = dayDate + " " + hourValue;
                        Date date;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                            program.setRealStart(date);

                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (name != null && name.equals(END_TAG)) {
                    // Same conversion for the scheduled end; the day part is always dayDate, so an
                    // end after midnight gets the grid's day.
                    String hourValue = formatHourDate(XMLUtils.readGenericContentText(parser, END_TAG));
                    if (hourValue != null) {
                        String stringDate = dayDate + " " + hourValue;
                        Date date;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                            program.setEnd(date);

                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (name != null && name.equals(REAL_END_TAG)) {
                    String hourValue = formatHourDate(XMLUtils.readGenericContentText(parser, REAL_END_TAG));
                    if (hourValue != null) {
                        String stringDate = dayDate + " " + hourValue;
                        Date date;
                        try {
                            date = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                            program.setRealEnd(date);

                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if (name != null && name.equals(DURATION_TAG)) {
                    // Duration is stored as raw text with no conversion.
                    program.setDuration(XMLUtils.readGenericContentText(parser, DURATION_TAG));

                } else if (name != null && name.equals(HOST_TAG)) {
                    program.setHost(XMLUtils.readGenericContentText(parser, HOST_TAG));
                } else if (name != null && name.equals(WEB_TAG)) {
                    program.setWeb(XMLUtils.readGenericContentText(parser, WEB_TAG));
                } else if (name != null && name.equals(BLOG_TAG)) {
                    program.setBlog(XMLUtils.readGenericContentText(parser, BLOG_TAG));
                } else if (name != null && name.equals(URL_VIDEO_TAG)) {
                    program.setUrlvideo(XMLUtils.readGenericContentText(parser, URL_VIDEO_TAG));
                } else if (name != null && name.equals(PHOTO_TAG)) {
                    program.setPhoto(XMLUtils.readGenericContentText(parser, PHOTO_TAG));
                } else if (name != null && name.equals(ORIGINAL_PHOTO_TAG)) {
                    program.setOriginalPhoto(XMLUtils.readGenericContentText(parser, ORIGINAL_PHOTO_TAG));
                } else if (name != null && name.equals(ALT_URL_TAG)) {
                    program.setAltUrl(XMLUtils.readGenericContentText(parser, ALT_URL_TAG));
                } else if (name != null && name.equals(PROGRAM_COMMENT_TAG)) {
                    program.setProgramComent(XMLUtils.readGenericContentText(parser,PROGRAM_COMMENT_TAG));
                } else if (name != null && name.equals(COLOUR_TAG)) {
                    program.setColour(XMLUtils.readGenericContentText(parser, COLOUR_TAG));
                } else if (name != null && name.equals(FILE_TAG)) {
                    program.setFile(XMLUtils.readGenericContentText(parser, FILE_TAG));
                } else if (name != null && name.equals(IS_ADVERTISEMENT_TAG)) {
                    program.setIsAdvertisement(XMLUtils.readGenericContentText(parser, IS_ADVERTISEMENT_TAG));
                } else if (name != null && name.equals(IS_BLOCKED_TAG)) {
                    program.setIsBlocked(XMLUtils.readGenericContentText(parser, IS_BLOCKED_TAG));
                } else if (name != null && name.equals(TECHNICAL_COMMENT_TAG)) {
                    program.setTechnicalComment(XMLUtils.readGenericContentText(parser,TECHNICAL_COMMENT_TAG));
                } else if (name != null && name.equals(TECHNICAL_COLOR_COMMENT_TAG)) {
                    program.setTechnicalColorComment(XMLUtils.readGenericContentText(parser,TECHNICAL_COLOR_COMMENT_TAG));
                } else if (name != null && name.equals(PRODUCTION_COMMENT)) {
                    program.setProductionComment(XMLUtils.readGenericContentText(parser,PRODUCTION_COMMENT));
                } else if (name != null && name.equals(PRODUCTION_COLOR_COMMENT)) {
                    program.setProductionColorComent(XMLUtils.readGenericContentText(parser,PRODUCTION_COLOR_COMMENT));
                } else if (name != null && name.equals(IS_BLOCK)) {
                    program.setIsBlock(XMLUtils.readGenericContentText(parser, IS_BLOCK));
                } else if (name != null && name.equals(THESAURO)) {
                    program.setThesauro(XMLUtils.readGenericContentText(parser, THESAURO));
                } else if (name != null && name.equals(PROGRAM_ID_TAG)) {
                    program.setProgramId(XMLUtils.readGenericContentText(parser, PROGRAM_ID_TAG));
                } else {
                    // Unknown children are skipped so that the loop's end-tag test still lands on
                    // the programme's end.
                    XMLUtils.skip(parser);
                }
            }
        } catch (XmlPullParserException e) {
            if (e != null) {
                e.printStackTrace();
            }
            program = null;
        } catch (IOException e) {
            if (e != null) {
                e.printStackTrace();
            }
            program = null;

        }
        return program;
    }

    /**
     * Trims a seconds part: a value with exactly three colon-separated pieces, e.g. 21:30:15,
     * becomes 21:30. Two pieces, or any other count such as 2130, are returned unchanged and left
     * for the date parser to accept or reject; null stays null.
     */
    private String formatHourDate(String hourDate) {
        String formatedHour = hourDate;
        if (formatedHour == null) {
            return null;
        }

        String[] chuncks = formatedHour.split(":");
        if (chuncks.length != 2) {
            if (chuncks.length == 3) {
                return chuncks[0] + ":" + chuncks[1];
            }
        }

        return formatedHour;
    }
}
