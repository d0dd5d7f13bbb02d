/*
 * Turns an XML programme grid into a ProgramsGrid that holds a list of Program objects. parse
 * builds a pull parser over the stream, moves to the root element and hands it to
 * readProgramsGrid. readProgramsGrid reads the grid attributes and then walks the rest of the
 * document: it builds a Program from the attributes of each Programa start tag and passes every
 * other start tag to skip. The day and the GMT offset must be stored in dayDate and gmtOffset
 * before readProgram runs, because each programme time is only an hour that is combined with them.
 * Parse errors are printed and swallowed below parse, so a partly read grid is still returned.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.grid.Program;
import com.valdavio.replicapp.dao.model.grid.ProgramsGrid;
import com.valdavio.replicapp.utils.DateUtils;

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

public class MusicalRadioProgramsGridParser {

    /**
     * Namespace given to require. A null namespace is not checked, which fits the namespace
     * processing that parse switches off.
     */
    private static final String ns = null;

    /*
    Tag names
     */
    private static final String GRID_TAG = "Parrilla";
    private static final String PROGRAM_TAG = "Programa";
    private static final String PRODUCT_TAG = "Producto";
    private static final String PRODUCT_NAME_TAG = "NombreProducto";
    private static final String TIME_ZONE_TAG = "TimeZone";
    private static final String IDENTIFIER_TAG = "id";
    private static final String TYPE_TAG = "tipo";
    private static final String THESAURO = "thesauro";
    private static final String PROGRAM_ID_TAG = "IdPrograma";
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
    private static final String DATE_TAG = "Fecha";
    private static final String DESCRIPTION_TAG = "descripcion";
    private static final String START_TAG = "inicio";
    private static final String REAL_START_TAG = "inicioReal";
    private static final String END_TAG = "fin";
    private static final String REAL_END_TAG = "finReal";
    private static final String DURATION_TAG = "duration";
    private static final String HOST_TAG = "presentador";
    private static final String WEB_TAG = "web";
    private static final String BLOG_TAG = "blog";
    private static final String URL_VIDEO_TAG = "urlvideo";
    private static final String PHOTO_TAG = "foto";
    private static final String ORIGINAL_PHOTO_TAG = "foto_ori";
    private static final String ALT_URL_TAG = "alt_url";

    /*
    Utils var
     */
    private String dayDate = "";
    /**
     * Filled from the root's Fecha and TimeZone attributes by readProgramsGrid and read by
     * readProgram. They stay on the instance from one parse call to the next until they are
     * overwritten.
     */
    private String gmtOffset = "";

    /**
     * Reads the Fecha value, expected as dd/MM/yyyy, followed by a space and an hour in HH:mm
     * form, in the Spanish locale.
     */
    private DateFormat genericHourFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", new Locale("es", "ES"));

    /**
     * Parses the programs grid from the stream and closes it.
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public ProgramsGrid parse(InputStream in) throws XmlPullParserException, IOException {
        // The finally block closes the stream whether parsing succeeds or throws, so the caller
        // gets it back closed in every case.
        try {
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root element's start tag, which readProgramsGrid then requires to be
            // Parrilla.
            parser.nextTag();
            return readProgramsGrid(parser);
        } finally {
            in.close();
        }
    }


    /**
     * Reading the grid fields and program list
     *
     * @throws IOException
     */
    private ProgramsGrid readProgramsGrid(XmlPullParser parser) throws IOException {
        ProgramsGrid programsGrid = new ProgramsGrid();
        ArrayList<Program> programs = new ArrayList<Program>();
        try {
            // If the root is not Parrilla, require throws and the outer catch prints the error.
            // The ProgramsGrid is then returned with none of its fields set and no program list
            // attached.
            parser.require(XmlPullParser.START_TAG, ns, GRID_TAG);

            dayDate = parser.getAttributeValue(null, DATE_TAG);
            programsGrid.setDateString(parser.getAttributeValue(null, DATE_TAG));
            programsGrid.setProductName(parser.getAttributeValue(null, PRODUCT_NAME_TAG));
            programsGrid.setProduct(parser.getAttributeValue(null, PRODUCT_TAG));

            // The TimeZone attribute is turned into a GMT offset by DateUtils once here and reused
            // for every programme time.
            gmtOffset = DateUtils.getInstance(null).getGMTFromOffset(parser.getAttributeValue(null, TIME_ZONE_TAG));

            programsGrid.setTimeZone(parser.getAttributeValue(null, TIME_ZONE_TAG));
            // The list is attached before it is filled, so a grid returned after a later error
            // still holds the programmes read so far.
            programsGrid.setPrograms(programs);

            // Walks every remaining event up to the end of the document. After readProgram the
            // parser still sits on the Programa start tag, so any child elements of a programme
            // come next here and are handed to skip.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                try {
                    if (parser.getEventType() != XmlPullParser.START_TAG)
                        continue;

                    String name = parser.getName();
                    if (name != null && name.equals(PROGRAM_TAG)) {
                        Program program = readProgram(parser);
                        programs.add(program);
                    } else {
                        skip(parser);
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return programsGrid;
    }

    /**
     * Reading a single program fields
     *
     * @throws XmlPullParserException
     */
    private Program readProgram(XmlPullParser parser) throws XmlPullParserException {
        // Reads only the attributes of the current Programa start tag and does not move the
        // parser. A missing attribute comes back from getAttributeValue as null and is passed on
        // to the setter as null.
        Program program = new Program();
        program.setIdentifier(parser.getAttributeValue(null, IDENTIFIER_TAG));
        program.setType(parser.getAttributeValue(null, TYPE_TAG));
        program.setDescription(parser.getAttributeValue(null, DESCRIPTION_TAG));

        //Start date
        String hourValue = formatHourDate(parser.getAttributeValue(null, START_TAG));
        Date messageDateParsed;
        // A missing or unparseable time leaves that field unset, and the other three times are
        // still tried.
        if (hourValue != null) {
            // For example, an inicio of 21:30:00 is cut to 21:30 and appended after a space to the
            // Fecha value, so that it fits genericHourFormat.
            String stringDate = dayDate + " " + hourValue;
            try {
                // The local time parsed here is passed with gmtOffset to DateUtils.getTimeForGMT,
                // and its result is what gets stored.
                messageDateParsed = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                program.setStart(messageDateParsed);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //Real Start Date
        hourValue = formatHourDate(parser.getAttributeValue(null, REAL_START_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                messageDateParsed = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                program.setRealStart(messageDateParsed);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //End date
        hourValue = formatHourDate(parser.getAttributeValue(null, END_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                messageDateParsed = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                program.setEnd(messageDateParsed);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //Real End Date
        hourValue = formatHourDate(parser.getAttributeValue(null, REAL_END_TAG));
        if (hourValue != null) {
            String stringDate = dayDate + " " + hourValue;
            try {
                messageDateParsed = DateUtils.getInstance(null).getTimeForGMT(genericHourFormat.parse(stringDate), gmtOffset);
                program.setRealEnd(messageDateParsed);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The remaining attributes are copied as raw strings, including flag-like ones such as
        // espublicidad and bloqueado.
        program.setDuration(parser.getAttributeValue(null, DURATION_TAG));
        program.setHost(parser.getAttributeValue(null, HOST_TAG));
        program.setWeb(parser.getAttributeValue(null, WEB_TAG));
        program.setBlog(parser.getAttributeValue(null, BLOG_TAG));
        program.setUrlvideo(parser.getAttributeValue(null, URL_VIDEO_TAG));
        program.setPhoto(parser.getAttributeValue(null, PHOTO_TAG));
        program.setOriginalPhoto(parser.getAttributeValue(null, ORIGINAL_PHOTO_TAG));
        program.setAltUrl(parser.getAttributeValue(null, ALT_URL_TAG));
        program.setProgramComent(parser.getAttributeValue(null, PROGRAM_COMMENT_TAG));
        program.setColour(parser.getAttributeValue(null, COLOUR_TAG));
        program.setFile(parser.getAttributeValue(null, FILE_TAG));
        program.setIsAdvertisement(parser.getAttributeValue(null, IS_ADVERTISEMENT_TAG));
        program.setIsBlocked(parser.getAttributeValue(null, IS_BLOCKED_TAG));
        program.setTechnicalComment(parser.getAttributeValue(null, TECHNICAL_COMMENT_TAG));
        program.setTechnicalColorComment(parser.getAttributeValue(null, TECHNICAL_COLOR_COMMENT_TAG));
        program.setProductionComment(parser.getAttributeValue(null, PRODUCTION_COMMENT));
        program.setProductionColorComent(parser.getAttributeValue(null, PRODUCTION_COLOR_COMMENT));
        program.setIsBlock(parser.getAttributeValue(null, IS_BLOCK));
        program.setThesauro(parser.getAttributeValue(null, THESAURO));
        program.setProgramId(parser.getAttributeValue(null, PROGRAM_ID_TAG));
        return program;
    }

    /**
     * Skipping tags
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a start tag. It consumes events up to and including the matching end
        // tag.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts the open elements. For <a><b/></a> it goes from 1 to 2 on <b>, back to 1 on
        // </b> and to 0 on </a>, leaving the parser on </a>.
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
     * Formatting the hour date: "HH:mm:ss" becomes "HH:mm", anything else is returned unchanged
     */
    private String formatHourDate(String hourDate) {
        if (hourDate == null) return null;
        // For example, 21:30:00 splits into three chunks and becomes 21:30, while 21:30 has two
        // chunks and is returned unchanged. An empty string gives one chunk, is returned as is and
        // then fails the date parse in readProgram.
        String[] chuncks = hourDate.split(":");
        if (chuncks.length == 3) {
            return chuncks[0] + ":" + chuncks[1];
        }
        return hourDate;
    }
}
