/*
 * Turns XML streams into model objects with XmlPullParser: a chart feed becomes a list of
 * RankingItem built from the attributes of file elements, the same feed can yield just its first
 * entry, and an artist document becomes an Artist with a photo URL, biography text and album list.
 * Each public entry point builds a fresh parser with namespace processing off, moves to the root
 * start tag, hands the parser to a chain of private readers and closes the stream whatever
 * happens. The readers share one cursor, so each must leave the parser on the end tag of the
 * element it consumed, because the enclosing loops rely on that position to find the next sibling
 * or to stop. Elements that are not wanted are passed over with a depth-counting skip.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.ranking.Album;
import com.valdavio.replicapp.dao.model.ranking.Artist;
import com.valdavio.replicapp.dao.model.ranking.RankingItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps no mutable state: each public call creates its own parser from XmlPullParserFactory.
 */
public class RankingParser {

    private static final String ns = null;

    /**
     * Returns null, not an empty list, when no files element is found, because readFeed assigns
     * entries only on a match. The finally closes the caller's stream even when parsing throws, so
     * the stream cannot be read again afterwards. Passing null as the encoding lets the parser
     * detect it from the document.
     */
    public ArrayList<RankingItem> parse(InputStream inputStream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // Positions on the root start tag. The root itself is never compared with files, so a
            // root element named files is not matched: its file children are skipped and the
            // result is null.
            parser.nextTag();
            return readFeed(parser);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Reads only the first file element inside the first files element; both loops break early, so
     * the rest of the stream is never read before it is closed. Returns null when either element
     * is absent.
     */
    public RankingItem parseBirthday(InputStream inputStream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            return readBirthFeed(parser);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Any start tag not named files is skipped with its whole subtree, so a files element nested
     * inside such an element is never reached. readFiles consumes the input up to END_DOCUMENT, so
     * only the first files element found is used.
     */
    private ArrayList<RankingItem> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<RankingItem> entries = null;

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(FILES_TAG)) {
                entries = readFiles(parser);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    /**
     * Runs to END_DOCUMENT rather than to the closing files tag, so file start tags that appear
     * after files closes are collected too. readRankingItem leaves the parser on the file start
     * tag, so this loop then walks into the file's children, skipping any not named file; a nested
     * file element becomes an entry of its own.
     */
    private ArrayList<RankingItem> readFiles(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<RankingItem> entries = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the entry tag
            if (name != null && name.equals(FILE_TAG)) {
                RankingItem item = readRankingItem(parser);
                entries.add(item);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private RankingItem readBirthFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        RankingItem entry = null;

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(FILES_TAG)) {
                entry = readFile(parser);
                break;
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    /**
     * When files holds no file element, this scan continues past its end, so a file appearing
     * later in the document is returned instead; with none at all the result is null.
     */
    private RankingItem readFile(XmlPullParser parser) throws XmlPullParserException, IOException {
        RankingItem entry = null;

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(FILE_TAG)) {
                entry = readRankingItem(parser);
                break;
            } else {
                skip(parser);
            }
        }
        return entry;
    }

    /**
     * Reads only attributes of the current file start tag and does not move the parser. With
     * namespace processing off, getAttributeValue(null, name) matches the plain attribute name.
     */
    private RankingItem readRankingItem(XmlPullParser parser) {
        RankingItem rankingItem = new RankingItem();
        // Integer.valueOf throws NumberFormatException when a numeric attribute is missing or not
        // an integer, e.g. pos="" or no pos at all; that unchecked exception propagates out of
        // parse after the stream is closed.
        rankingItem.setPos(Integer.valueOf(parser.getAttributeValue(null, POS_TAG)));
        rankingItem.setId(parser.getAttributeValue(null, ID_TAG));
        rankingItem.setTrack_id(parser.getAttributeValue(null, TRACK_ID_TAG));
        rankingItem.setTrack_idYes(parser.getAttributeValue(null, TRACK_ID_YES_TAG));
        rankingItem.setCue_title(parser.getAttributeValue(null, CUE_TITLE_TAG));
        rankingItem.setTrack_artist_id(parser.getAttributeValue(null, TRACK_ARTIST_ID_TAG));
        rankingItem.setTrack_artist_idYes(parser.getAttributeValue(null, TRACK_ARTIST_ID_YES_TAG));
        rankingItem.setTrack_artist_name(parser.getAttributeValue(null, TRACK_ARTIST_NAME_TAG));
        rankingItem.setAlbum_id(parser.getAttributeValue(null, ALBUM_ID_TAG));
        rankingItem.setAlbum_idYes(parser.getAttributeValue(null, ALBUM_ID_YES_TAG));
        rankingItem.setAlbum_name(parser.getAttributeValue(null, ALBUM_NAME_TAG));
        rankingItem.setAlbum_year(parser.getAttributeValue(null, ALBUM_YEAR_TAG));
        rankingItem.setCover_url(parser.getAttributeValue(null, COVER_URL_TAG));
        rankingItem.setAlt_cover_url(parser.getAttributeValue(null, ALT_COVER_URL_TAG));
        rankingItem.setMuzu_url(parser.getAttributeValue(null, MUZU_URL_TAG));
        rankingItem.setYoutube_url(parser.getAttributeValue(null, YOUTUBE_URL_TAG));
        rankingItem.setItunes_url(parser.getAttributeValue(null, ITUNES_URL_TAG));
        rankingItem.setLast_position(Integer.valueOf(parser.getAttributeValue(null, LASTPOS_TAG)));
        rankingItem.setPos_two_week_ago(Integer.valueOf(parser.getAttributeValue(null, POS_TWO_WEEKS_AGO_TAG)));
        rankingItem.setNum_week_in_list(Integer.valueOf(parser.getAttributeValue(null, NUM_WEEKS_IN_LIST_TAG)));
        // Boolean.valueOf is true only for a case-insensitive "true"; a missing attribute gives
        // false.
        rankingItem.setStronger_rise(Boolean.valueOf(parser.getAttributeValue(null, STRONGER_RISE_TAG)));
        rankingItem.setBest_pos(Integer.valueOf(parser.getAttributeValue(null, BESTPOS_TAG)));
        return rankingItem;
    }

    /**
     * files and file are element names; every other constant below names an attribute read from a
     * file start tag.
     */
    private static final String FILES_TAG = "files";
    private static final String FILE_TAG = "file";
    private static final String POS_TAG = "pos";
    private static final String ID_TAG = "id";
    private static final String TRACK_ID_TAG = "track_id";
    private static final String TRACK_ID_YES_TAG = "track_idYes";
    private static final String CUE_TITLE_TAG = "cue_title";
    private static final String TRACK_ARTIST_ID_TAG = "track_artist_id";
    private static final String TRACK_ARTIST_ID_YES_TAG = "track_artist_idYes";
    private static final String TRACK_ARTIST_NAME_TAG = "track_artist_name";
    private static final String ALBUM_ID_TAG = "album_id";
    private static final String ALBUM_ID_YES_TAG = "album_idYes";
    private static final String ALBUM_NAME_TAG = "album_name";
    private static final String ALBUM_YEAR_TAG = "album_year";
    private static final String COVER_URL_TAG = "cover_url";
    private static final String ALT_COVER_URL_TAG = "alt_cover_url";
    private static final String MUZU_URL_TAG = "muzu_url";
    private static final String YOUTUBE_URL_TAG = "youtube_url";
    private static final String ITUNES_URL_TAG = "itunes_url";
    private static final String LASTPOS_TAG = "last_position";
    private static final String POS_TWO_WEEKS_AGO_TAG = "pos_two_week_ago";
    private static final String NUM_WEEKS_IN_LIST_TAG = "num_week_in_list";
    private static final String STRONGER_RISE_TAG = "stronger_rise";
    private static final String BESTPOS_TAG = "best_pos";

    /**
     * Consumes the whole subtree of the current start tag and leaves the parser on its matching
     * end tag, which the callers' loops expect. For <a><b/>x</a>: start b makes depth 2, end b
     * makes 1, the text is ignored, and end a makes 0. Calling it on any other event throws
     * IllegalStateException.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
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

    /**
     * Returns the element's text and leaves the parser on the element's end tag. An empty element
     * gives "", with the first next already on the end tag. Text wrapped in literal CDATA markers,
     * such as "<![CDATA[Hola]]>", comes back as "Hola"; replace drops every occurrence of the
     * markers, not only the outer pair.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            if (result.startsWith("<![CDATA[") && result.endsWith("]]>")) {
                result = result.replace("<![CDATA[", "").replace("]]>", "");
            }
            // Moves past the text to the closing tag, so the caller's loop resumes after this
            // element.
            parser.nextTag();
        }
        return result;
    }

    /**
     * Only newlines and tabs are stripped before comparing, so "\n\tTRUE\n" is true but " true"
     * with a space is false; an empty element gives false.
     */
    private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        Boolean result = Boolean.valueOf(false);
        if (parser.next() == XmlPullParser.TEXT) {
            result = Boolean.valueOf(parser.getText().replace("\n", "").replace("\t", "").equalsIgnoreCase("true"));
            parser.nextTag();
        }
        return result;
    }

    /**
     * Strips newlines and tabs but not spaces, so "\n\t42\n" yields 42 while " 42" fails to parse
     * and yields 0, as do empty and non-numeric text. Either way the parser ends on the element's
     * end tag.
     */
    private int readInteger(XmlPullParser parser) throws IOException, XmlPullParserException {
        int result = 0;
        if (parser.next() == XmlPullParser.TEXT) {
            String integerString = parser.getText().replace("\n", "").replace("\t", "");
            try {
                result = Integer.parseInt(integerString);
            } catch (Exception e) {
            }
            parser.nextTag();
        }
        return result;
    }

    /**
     * Uses the same setup as parse, but passes the whole document after the root start tag to
     * readArtist. The stream is closed before the Artist is returned or any exception propagates.
     */
    public Artist authorParse(InputStream inputStream) throws XmlPullParserException, IOException {
        Artist artist;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            parser.nextTag();
            artist = readArtist(parser);
        } finally {
            inputStream.close();
        }
        return artist;
    }

    //Datos de la web
    private Artist readArtist(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Scans every start tag up to END_DOCUMENT, at any depth, and compares names with equals,
        // so matching is case-sensitive. A repeated tag overwrites the earlier value, including
        // the whole album list. Anything unrecognised is skipped with its subtree, so an Id nested
        // inside such an element is never seen.
        Artist artist = new Artist();
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(ARTIST_ID)) {
                artist.setId(readInteger(parser));
            } else if (name != null && name.equals(ARTIST_NAME1)) {
                artist.setName_1(readText(parser));
            } else if (name != null && name.equals(ARTIST_NAME2)) {
                artist.setName_2(readText(parser));
            } else if (name != null && name.equals(ARTIST_ID_ROL)) {
                artist.setIdRol(readInteger(parser));
            } else if (name != null && name.equals(ARTIST_ROL)) {
                artist.setRol(readText(parser));
            } else if (name != null && name.equals(ARTIST_URLPERSONAJE)) {
                artist.setUrlCharacter(readText(parser));
            } else if (name != null && name.equals(ARTIST_FECHAMODIF)) {
                artist.setFecUpdate(readText(parser));

                //Foto
            } else if (name != null && name.equals(ARTIST_MULTIMEDIA)) {
                artist.setUrlPhoto(readMultimedia(parser));

                //Biografía
            } else if (name != null && name.equals(ARTIST_BIOGRAPHY)) {
                artist.setBiography(readBiography(parser));

                //Discografía
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY)) {
                artist.setDiscography(readDiscography(parser));
            } else {
                skip(parser);
            }
        }
        return artist;
    }

    private static final String ARTIST_ID = "Id";
    private static final String ARTIST_NAME1 = "Nombre1";
    private static final String ARTIST_NAME2 = "Nombre2";
    private static final String ARTIST_ID_ROL = "IdRol";
    private static final String ARTIST_ROL = "Rol";
    private static final String ARTIST_URLPERSONAJE = "URLPersonaje";
    private static final String ARTIST_FECHAMODIF = "FechaModif";
    private static final String ARTIST_MULTIMEDIA = "Multimedia";
    private static final String ARTIST_BIOGRAPHY = "Biografia";
    private static final String ARTIST_DISCOGRAPHY = "Album";

    //Obtenemos la url de la foto
    private String readMultimedia(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Stops at the first END_TAG event of any element, not necessarily the closing Multimedia
        // tag. For <Multimedia><Item URL="a"/><Item URL="b"/></Multimedia> it returns "a" and
        // leaves the parser on the first Item's end tag; readArtist then meets the second Item,
        // skips it, and ignores the Multimedia end tag. Non-Item start tags are not skipped, so an
        // end tag inside them also ends the loop. An empty Multimedia gives null.
        String url = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(ARTIST_MULTIMEDIA_ITEM)) {
                url = parser.getAttributeValue(null, ARTIST_MULTIMEDIA_URL);
            }
        }
        return url;
    }

    /**
     * Both names are shared with the album reader; URL is an attribute, not an element.
     */
    private static final String ARTIST_MULTIMEDIA_ITEM = "Item";
    private static final String ARTIST_MULTIMEDIA_URL = "URL";

    //Obtenmos discografia
    private ArrayList<Album> readDiscography(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextTag yields only start or end tags, so the loop ends at the first end tag not
        // consumed by a child reader, normally the closing Album tag; it throws if non-whitespace
        // text sits directly between items. Children named Item become Album objects, and
        // everything else is skipped.
        ArrayList<Album> discography = new ArrayList<>();
        while ((parser.nextTag() != XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(ARTIST_BIOGRAPHY_ITEM)) {
                discography.add(readAlbum(parser));
            } else {
                skip(parser);
            }
        }
        return discography;
    }

    /**
     * Child element names inside each discography Item. Cancion and Documentacion are not compared
     * in readAlbum, so those children go through skip.
     */
    private static final String ARTIST_DISCOGRAPHY_ITEM = "Item";
    private static final String ARTIST_DISCOGRAPHY_ITEM_ID = "Id";
    private static final String ARTIST_DISCOGRAPHY_ITEM_TITLE = "Titulo";
    private static final String ARTIST_DISCOGRAPHY_ITEM_SONG = "Cancion";
    private static final String ARTIST_DISCOGRAPHY_ITEM_ANO_PUB = "AnioPub";
    private static final String ARTIST_DISCOGRAPHY_ITEM_ID_DISK = "IdDisco";
    private static final String ARTIST_DISCOGRAPHY_ITEM_RECORDCOMPANY = "Discografica";
    private static final String ARTIST_DISCOGRAPHY_ITEM_URL_DISK = "URLObra";
    private static final String ARTIST_DISCOGRAPHY_ITEM_URL = "Multimedia";
    private static final String ARTIST_DISCOGRAPHY_ITEM_DATE_UPDATE = "FechaModif";
    private static final String ARTIST_DISCOGRAPHY_ITEM_DOCUMENTATION = "Documentacion";

    //Obtenemos el album
    private Album readAlbum(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Each branch must leave the parser on the child's end tag, as readText, readInteger, skip
        // and readMultimediaAlbum do; otherwise the next nextTag lands on the wrong tag and ends
        // the loop early. The loop ends on the Item end tag, where readDiscography expects it.
        Album album = new Album();
        while ((parser.nextTag() != XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_ID)) {
                album.setId(readInteger(parser));
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_TITLE)) {
                album.setTitle(readText(parser));
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_ANO_PUB)) {
                album.setAnioPub(readInteger(parser));
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_ID_DISK)) {
                album.setIdDisk(readInteger(parser));
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_RECORDCOMPANY)) {
                album.setRecordCompany(readText(parser));
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_URL_DISK)) {
                album.setUrlDisk(readText(parser));
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_URL)) {
                album.setUrl(readMultimediaAlbum(parser));
            } else if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM_DATE_UPDATE)) {
                album.setDateUpdate(readText(parser));
            } else {
                skip(parser);
            }
        }
        return album;
    }

    private String readMultimediaAlbum(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Unlike readMultimedia, this skips each child to its end tag, so it stops at the closing
        // Multimedia tag. Every Item overwrites url, so with URL attributes a then b the result is
        // b; with no Item it is null.
        String url = null;
        while ((parser.nextTag() != XmlPullParser.END_TAG)) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals(ARTIST_DISCOGRAPHY_ITEM)) {
                url = parser.getAttributeValue(null, ARTIST_MULTIMEDIA_URL);
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return url;
    }

    //Obtenemos la biografía
    private String readBiography(XmlPullParser parser) throws XmlPullParserException, IOException {
        String bio = null;
        // The Texto is read only when an Item start tag is the next event after any whitespace.
        // Other text before it yields null.
        int eventType = parser.next();
        while (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
            eventType = parser.next();
        }
        if (eventType == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name != null && name.equals(ARTIST_BIOGRAPHY_ITEM)) {
                // Stops at the first end tag reached after Texto is read, normally the Item's own
                // end tag. As a result only the first Item is read and the parser is left inside
                // Biografia, where readArtist skips any later Item siblings and ignores the
                // closing tag. Without a Texto child the result stays null.
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    name = parser.getName();
                    if (name != null && name.equals(ARTIST_BIOGRAPHY_ITEM_TEXT)) {
                        bio = readText(parser);
                    } else {
                        skip(parser);
                    }
                }
            }
        }
        return bio;
    }

    /**
     * Texto is the child element of the biography Item whose text becomes the returned biography.
     */
    private static final String ARTIST_BIOGRAPHY_ITEM = "Item";
    private static final String ARTIST_BIOGRAPHY_ITEM_TEXT = "Texto";
}
