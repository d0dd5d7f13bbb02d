/*
 * Reads an XML news feed into a list of NewsElement objects using an XmlPull parser. parseNews
 * walks the children of the root element and passes each NoticiaMusical element to readNewElement.
 * readNewElement maps each child tag to a setter through readText, readBoolean, readInteger and
 * the shared date format, and turns a TextoEnriquecido child into a list of typed rich blocks
 * through readRichElements and one reader per block type. Every reader is entered on a START_TAG
 * and returns with the parser on that element's END_TAG, which lets each caller's nextTag loop
 * move on to the next sibling, and skip consumes unknown tags whole. The rich-block readers,
 * except the ad reader, catch their own errors, resynchronise with skipToEnd and return null, so
 * one bad block is dropped without stopping the feed.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.dao.model.news.NewsRichAudioElement;
import com.valdavio.replicapp.dao.model.news.NewsRichElement;
import com.valdavio.replicapp.dao.model.news.NewsRichGalleryElement;
import com.valdavio.replicapp.dao.model.news.NewsRichPictureElement;
import com.valdavio.replicapp.dao.model.news.NewsRichTextElement;
import com.valdavio.replicapp.dao.model.news.NewsRichVideoElement;
import com.valdavio.replicapp.utils.XMLUtils;
import com.brivalor.net.streaming.proxy.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsParser {
	
	private static final String TAG = "NewsParser";
    /** No namespace is used. */
    private static final String ns = null;

    /**
     * Matching against these names is exact and case-sensitive, so each string must equal the
     * feed's tag name character for character, or that field is skipped.
     */
    private static final String NEWS_ELEMENT_TAG = "NoticiaMusical";
    private static final String NEWS_ELEMENT_IDCHARACTER = "IdPersonaje";
    private static final String NEWS_ELEMENT_ALIAS = "Alias";
    private static final String NEWS_ELEMENT_IDNEWS = "IdNoticia";
    private static final String NEWS_ELEMENT_TITLE = "Titulo";
    private static final String NEWS_ELEMENT_HTMLTEXT = "TextoHtml";
    private static final String NEWS_ELEMENT_TEXT = "Texto";
    private static final String NEWS_ELEMENT_RICHTEXT = "TextoEnriquecido";
    private static final String NEWS_ELEMENT_IDUNIQUECHARACTER = "IdPersonajeUnico";
    private static final String NEWS_ELEMENT_NEWS_TYPE = "TipoNoticia";
    private static final String NEWS_ELEMENT_DATE_PUBLISHED = "FechaPubli";
    private static final String NEWS_ELEMENT_DATE_UPDATED = "FechaActualiza";
    private static final String NEWS_ELEMENT_DATE_UTCUPDATED = "FechaUTCActualiza";
    private static final String NEWS_ELEMENT_ISGROUP = "EsGrupo";
    private static final String NEWS_ELEMENT_ROL = "Rol";
    private static final String NEWS_ELEMENT_NAME = "Nombre";
    private static final String NEWS_ELEMENT_DESCRIPTION = "Descripcion";
    private static final String NEWS_ELEMENT_INTRO = "Entradilla";
    private static final String NEWS_ELEMENT_LINK = "Link";
    private static final String NEWS_ELEMENT_IDUNIQUENEWS = "IdNoticiaUnico";
    private static final String NEWS_ELEMENT_TYPE2 = "Tipo2";
    private static final String NEWS_ELEMENT_TYPE = "Tipo";
    private static final String NEWS_ELEMENT_PRODUCT_ID = "IdProducto";
    private static final String NEWS_ELEMENT_PRODUCT_DESCRIPTION = "DescripcionProducto";
    private static final String NEWS_ELEMENT_SPREAD = "Difundir";
    private static final String NEWS_ELEMENT_GUID = "Guid";
    private static final String NEWS_ELEMENT_SECCION = "Seccion";
    private static final String NEWS_ELEMENT_ENCLOSURE_URL = "EnclosureURL";
    private static final String NEWS_ELEMENT_ENCLOSURE_LENGTH = "EnclosureLenght";
    private static final String NEWS_ELEMENT_ENCLOSURE_TEXT = "EnclosureText";
    private static final String NEWS_ELEMENT_MEDIA_THUMB_URL = "MediaThumbURL";
    private static final String NEWS_ELEMENT_MEDIA_THUMB_URLP = "MediaThumbURLP";
    private static final String NEWS_ELEMENT_MEDIA_THUMB_LENGTH = "MediaThumbLength";
    /**
     * Names used inside a TextoEnriquecido block; object_type is read as an attribute of each item
     * element, not as a child element.
     */
    private static final String NEWS_RICH_ITEM_TAG = "item";
    private static final String NEWS_RICH_OBJECT_TAG = "object_type";
    private static final String NEWS_RICH_TEXT_TAG = "texto";
    private static final String NEWS_RICH_LINK_TAG = "link";
    private static final String NEWS_RICH_ALIGNTEXT_TAG = "alineacion_texto";
    private static final String NEWS_RICH_URL_PICTURE_TAG = "url_imagen";
    private static final String NEWS_RICH_TITLE_TAG = "titulo";
    private static final String NEWS_RICH_URL_TAG = "url";
    private static final String NEWS_RICH_WIDTH_PICTURE_TAG = "imagen_ancho";
    private static final String NEWS_RICH_HEIGHT_PICTURE_TAG = "imagen_alto";
    private static final String NEWS_RICH_SIZE_PICTURE_TAG = "imagen_size";
    private static final String NEWS_RICH_URL_PICTURE_RESIZE = "fija";
    private static final String NEWS_RICH_PICTURE_ALT_TAG = "alt";
    private static final String NEWS_RICH_DURATION_TAG = "duracion";
    private static final String PUBS_ADS = "publicidad";
    private static final String BANNER_POSITION_TAG = "banner-position";
    private static final String AD_BANNER_TAG = "publicidad";
    
    /**
     * Used for all three date fields; it parses in the default time zone. SimpleDateFormat keeps
     * mutable state, so one NewsParser instance should be used by one thread at a time.
     */
    private DateFormat dateFormat =  new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
 
      
    /**
     * Parse the news elements and close the stream.
     */
    public ArrayList<NewsElement> parseNews(InputStream in) throws XmlPullParserException,
            IOException {
    	ArrayList<NewsElement> news;
        try {
        	news = new ArrayList<NewsElement>();
            // With namespace processing off, getName returns the tag name as written, prefix
            // included. The null encoding lets the parser detect the encoding from the stream.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves onto the root START_TAG. The root's own name is never compared; only what
            // follows it is examined.
            parser.nextTag();
            // Only START_TAG events matter here. Each matching element is read up to its END_TAG,
            // and every other element is skipped with its whole subtree. As a result, only
            // NoticiaMusical elements directly under the root are collected, in document order.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Starts by looking for the tag.
                if (name != null && name.equals(NEWS_ELEMENT_TAG)) {
                	NewsElement newsElement = readNewElement(parser);
                	news.add(newsElement);
                } else {
                    skip(parser);
                }
            }
        }
        finally {
        	// Runs whether parsing succeeds or throws, so the caller never closes the stream. On
        	// failure the partly built list is discarded.
        	in.close();
        }
        return news;
    }
 
 
    /**
     * The parser must be on the START_TAG of a NoticiaMusical element and is left on its END_TAG.
     * Children not listed are skipped whole. A field absent from the feed keeps NewsElement's own
     * default, and a repeated tag overwrites the earlier value. nextTag accepts only whitespace
     * between children, so direct text inside NoticiaMusical makes it throw.
     */
    private NewsElement readNewElement(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsElement elem = new NewsElement();
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            String name = parser.getName();
 
            if (name != null && name.equals(NEWS_ELEMENT_IDUNIQUECHARACTER)) {
            	elem.setIdUniqueCharacter(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_IDCHARACTER)) {
            	elem.setIdCharacter(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_IDUNIQUENEWS)) {
            	elem.setIdUniqueNews(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_IDNEWS)) {
            	elem.setIdNews(readText(parser));
            }       
            else if (name != null && name.equals(NEWS_ELEMENT_NAME)) {
            	elem.setName(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_ALIAS)) {
            	elem.setAlias(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_ISGROUP)) {
            	elem.setGroup(readBoolean(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_ROL)) {
            	elem.setRol(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_TITLE)) {
            	elem.setTitle(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_HTMLTEXT)) {
            	elem.setHtmlText(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_TEXT)) {
            	elem.setText(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_RICHTEXT)) {
            	// The flag is set before the block is read, so it stays true even when no usable
            	// item survives and the list is empty.
            	elem.setRichElement(true);
            	elem.setRichElements(readRichElements(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_INTRO)) {
            	elem.setIntro(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_TYPE)) {
            	elem.setType(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_DESCRIPTION)) {
            	elem.setDescription(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_TYPE2)) {
            	elem.setType2(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_NEWS_TYPE)) {
            	elem.setNewsType(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_PRODUCT_ID)) {
            	elem.setProductId(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_PRODUCT_DESCRIPTION)) {
            	elem.setProductDescription(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_DATE_PUBLISHED)) {
            	// readText returns an empty string rather than null, so this check always passes.
            	// An empty or malformed date makes parse throw; the trace is printed and the date
            	// is left unset.
            	String stringDate = readText(parser);
            	if (stringDate != null) {
            		try {
        				elem.setDatePublished(dateFormat.parse(stringDate));
        			} catch (ParseException e) {
        				e.printStackTrace();
        			}
            	}
            }
            else if (name != null && name.equals(NEWS_ELEMENT_DATE_UPDATED)) {
            	// Same handling as the publication date: parse failures are printed and leave the
            	// field unset.
            	String stringDate = readText(parser);
            	if (stringDate != null) {
            		try {
            			elem.setDateUpdated(dateFormat.parse(stringDate));
            		} catch (ParseException e) {
        				e.printStackTrace();
        			}
            	}
            }
            else if (name != null && name.equals(NEWS_ELEMENT_DATE_UTCUPDATED)) {
            	// dateFormat uses the default time zone, so this value is read as local time, like
            	// the other two dates.
            	String stringDate = readText(parser);
            	if (stringDate != null) {
            		try {
            			elem.setDateUTCUpdated(dateFormat.parse(stringDate));
            		} catch (ParseException e) {
        				e.printStackTrace();
        			}
            	}
            }
            else if (name != null && name.equals(NEWS_ELEMENT_SPREAD)) {
            	elem.setSpread(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_LINK)) {
            	elem.setLink(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_GUID)) {
            	elem.setGuid(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_SECCION)) {
            	elem.setSection(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_ENCLOSURE_URL)) {
            	elem.setEnclosureUrl(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_ENCLOSURE_LENGTH)) {
            	// A missing, empty or non-numeric length becomes 0 through readInteger.
            	elem.setEnclosureLenght(readInteger(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_ENCLOSURE_TEXT)) {
            	elem.setEnclosureText(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_MEDIA_THUMB_URL)) {
            	elem.setMediaThumbUrl(readText(parser));
            }            
            else if (name != null && name.equals(NEWS_ELEMENT_MEDIA_THUMB_URLP)) {
            	elem.setMediaThumbUrlP(readText(parser));
            }
            else if (name != null && name.equals(NEWS_ELEMENT_MEDIA_THUMB_LENGTH)) {
            	elem.setMediaThumbLenght(readInteger(parser));
            }
            else {
                skip(parser);
            }
        }
        
        return elem;
    }
    
 
    /**
     * The parser must be on the TextoEnriquecido START_TAG and returns on its END_TAG. Items keep
     * document order. The result leaves out children other than item, items of an unrecognised
     * type, and items whose reader returned null.
     */
    private ArrayList<NewsRichElement> readRichElements(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<NewsRichElement> richElements = new ArrayList<NewsRichElement>();
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            // Starts by looking for the item tag
            if (name != null && name.equals(NEWS_RICH_ITEM_TAG)) {
            	// The block type comes from the item's object_type attribute and is compared
            	// ignoring case, so VIDEO and video both select the video reader. Each item is
            	// expected to carry this attribute.
            	String type = XMLUtils.getAttributes(parser).get(NEWS_RICH_OBJECT_TAG);
            	NewsRichElement richElement = null;
            	if (type.equalsIgnoreCase("texto")) {            		
            		richElement = readRichElementText(parser);
            	} else if (type.equalsIgnoreCase("video")) {
            		richElement = readRichElementVideo(parser);
            	} else if (type.equalsIgnoreCase("imagen")) {
            		richElement = readRichElementPicture(parser);
            	} else if (type.equalsIgnoreCase("audio")) {
            		richElement = readRichElementAudio(parser);
            	} else if (type.equalsIgnoreCase("fotogaleria")) {
            		richElement = readRichElementGallery(parser);
            	} else if (type.equalsIgnoreCase("publicidad")) {
            		// An ad item keeps none of its content and becomes a fixed text-type block
            		// marked publicidad.
            		richElement = readRichElementBanner(parser);
            	}  else {
            		skip(parser);
            	}
            	// A null here means the reader dropped the item after an error or, for text,
            	// because there was no texto child.
            	if (richElement != null) {
            		richElements.add(richElement);
            	}
            	
            }
            else {
                skip(parser);
            }
        }
        
        return richElements;
    }  

    /**
     * Drops the item only when it has no texto child. An empty texto still counts, since readText
     * gives "". On any exception it logs, moves to the item's END_TAG and returns null, which the
     * caller discards.
     */
    private NewsRichElement readRichElementText(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsRichTextElement newsRichElement = null;
    	// Depth of the item's START_TAG. XmlPull reports the same depth on the matching END_TAG,
    	// which is how skipToEnd finds where this item ends.
    	int depth = parser.getDepth();
    	try {
	    	newsRichElement = new NewsRichTextElement();
	        newsRichElement.setType("texto");
	        while (parser.nextTag() != XmlPullParser.END_TAG) {
	            String name = parser.getName();
	            if (name != null && name.equals(NEWS_RICH_TEXT_TAG)) {
	            	newsRichElement.setText(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_LINK_TAG)) {
	            	newsRichElement.setLink(readText(parser));
	            }
	            else {
	                skip(parser);
	            }
	        }
	        
	        // A text element without text we cannot use.
	        if (newsRichElement.getText() == null) {
	        	newsRichElement = null;
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "Error reading the element: " + e.getMessage());
    		// Without resynchronising, the caller's nextTag would resume wherever the failure left
    		// the parser, possibly inside the item, and would misread the rest of the block.
    		skipToEnd(parser, depth);
    		newsRichElement = null;
    	}
        
        return newsRichElement;
    }
    
    /**
     * Moves on to the END_TAG at the given depth, the end of the item whose reading failed.
     */
    private void skipToEnd(XmlPullParser parser, int depth) throws XmlPullParserException, IOException {
        // Starts from the current event, so it does not move if the failure already left the
        // parser on the item's END_TAG. Example: item START_TAG at depth 4, failure inside a child
        // at depth 5; next() passes the child's END_TAG (depth 5) and stops on the END_TAG at
        // depth 4. END_DOCUMENT bounds the loop if that end never comes.
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT
                && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            parser.next();
        }
    }

    /**
     * Consumes the whole item with skip and returns a text-type block with type publicidad and the
     * fixed text banner-position. Unlike the other readers it has no catch, so any error here
     * propagates out of parseNews.
     */
    private NewsRichElement readRichElementBanner(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsRichTextElement newsRichElement = new NewsRichTextElement();
        newsRichElement.setType(PUBS_ADS);
        newsRichElement.setText("banner-position");
        skip(parser);
        
        return newsRichElement;
    }
    
    /**
     * Entered on the item's START_TAG and left on its END_TAG. Unlike the text reader, it keeps
     * the block even when every child is missing. Width and height go through readInteger, so bad
     * values become 0.
     */
    private NewsRichElement readRichElementVideo(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsRichVideoElement newsRichElement = null;
    	int depth = parser.getDepth();
    	try {
	    	newsRichElement = new NewsRichVideoElement();
	        newsRichElement.setType("video");
	        while (parser.nextTag() != XmlPullParser.END_TAG) {
	            String name = parser.getName();
	            if (name != null && name.equals(NEWS_RICH_TEXT_TAG)) {
	            	newsRichElement.setText(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_ALIGNTEXT_TAG)) {
	            	newsRichElement.setAlignText(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_URL_TAG)) {
	            	newsRichElement.setUrl(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_URL_PICTURE_TAG)) {
	            	newsRichElement.setPictureUrl(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_WIDTH_PICTURE_TAG)) {
	            	newsRichElement.setPictureWidth(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_HEIGHT_PICTURE_TAG)) {
	            	newsRichElement.setPictureHeight(readInteger(parser));
	            }  else if (name != null && name.equals(NEWS_RICH_DURATION_TAG)) {
	            	newsRichElement.setDuration(readText(parser));
	            } 
	            else {
	                skip(parser);
	            }
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "Error reading the element: " + e.getMessage());
    		skipToEnd(parser, depth);
    		newsRichElement = null;
    	}
        
        return newsRichElement;
    }
    
    /**
     * Also used for images nested in a gallery. The fija child is read as an integer, so a
     * non-numeric value becomes 0. Errors are handled as in the text reader.
     */
    private NewsRichElement readRichElementPicture(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsRichPictureElement newsRichElement = null;
    	int depth = parser.getDepth();
    	try {
	    	newsRichElement = new NewsRichPictureElement();
	        newsRichElement.setType("imagen");
	        while (parser.nextTag() != XmlPullParser.END_TAG) {
	            String name = parser.getName();
	            if (name != null && name.equals(NEWS_RICH_TEXT_TAG)) {
	            	newsRichElement.setText(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_ALIGNTEXT_TAG)) {
	            	newsRichElement.setAlignText(readText(parser));
	            }  else if (name != null && name.equals(NEWS_RICH_URL_PICTURE_TAG)) {
	            	newsRichElement.setPictureUrl(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_WIDTH_PICTURE_TAG)) {
	            	newsRichElement.setPictureWidth(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_HEIGHT_PICTURE_TAG)) {
	            	newsRichElement.setPictureHeight(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_SIZE_PICTURE_TAG)) {
	            	newsRichElement.setPictureSize(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_URL_PICTURE_RESIZE)) {
	            	newsRichElement.setResize(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_PICTURE_ALT_TAG)) {
	            	newsRichElement.setAlt(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_LINK_TAG)) {
	            	newsRichElement.setLink(readText(parser));
	            }
	            else {
	                skip(parser);
	            }
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "Error reading the element: " + e.getMessage());
    		skipToEnd(parser, depth);
    		newsRichElement = null;
    	}
        
        return newsRichElement;
    }   
    
    /**
     * Same structure and error handling as the video reader. duracion is kept as text and passed
     * to setDuracion.
     */
    private NewsRichElement readRichElementAudio(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsRichAudioElement newsRichElement = null;
    	int depth = parser.getDepth();
    	try {
	    	newsRichElement = new NewsRichAudioElement();
	        newsRichElement.setType("audio");
	        while (parser.nextTag() != XmlPullParser.END_TAG) {
	            String name = parser.getName();
	            if (name != null && name.equals(NEWS_RICH_TEXT_TAG)) {
	            	newsRichElement.setText(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_ALIGNTEXT_TAG)) {
	            	newsRichElement.setAlignText(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_DURATION_TAG)) {
	            	newsRichElement.setDuracion(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_URL_TAG)) {
	            	newsRichElement.setUrl(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_URL_PICTURE_TAG)) {
	            	newsRichElement.setPictureUrl(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_WIDTH_PICTURE_TAG)) {
	            	newsRichElement.setPictureWidth(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_HEIGHT_PICTURE_TAG)) {
	            	newsRichElement.setPictureHeight(readInteger(parser));
	            } else {
	                skip(parser);
	            }
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "Error reading the element: " + e.getMessage());
    		skipToEnd(parser, depth);
    		newsRichElement = null;
    	}
        
        return newsRichElement;
    }  
        
    /**
     * Reads the gallery's own title and cover picture fields plus its nested item children. Only
     * nested items whose object_type is imagen are parsed and added, in order. The picture reader
     * catches errors and resynchronises on its own, so a bad nested picture is dropped without
     * ending the gallery.
     */
    private NewsRichElement readRichElementGallery(XmlPullParser parser) throws XmlPullParserException, IOException {
    	NewsRichGalleryElement newsRichElement = null;
    	int depth = parser.getDepth();
    	try {
	    	newsRichElement = new NewsRichGalleryElement();
	        newsRichElement.setType("fotogaleria");
	        while (parser.nextTag() != XmlPullParser.END_TAG) {
	            String name = parser.getName();
	            if (name != null && name.equals(NEWS_RICH_TITLE_TAG)) {
	            	newsRichElement.setTitle(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_URL_PICTURE_TAG)) {
	            	newsRichElement.setPictureUrl(readText(parser));
	            } else if (name != null && name.equals(NEWS_RICH_WIDTH_PICTURE_TAG)) {
	            	newsRichElement.setPictureWidth(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_HEIGHT_PICTURE_TAG)) {
	            	newsRichElement.setPictureHeight(readInteger(parser));
	            } else if (name != null && name.equals(NEWS_RICH_ITEM_TAG)) {
	            	String type = XMLUtils.getAttributes(parser).get(NEWS_RICH_OBJECT_TAG);
	            	if (!type.equalsIgnoreCase("imagen")) {
	            		skip(parser);
	            	} else {
	            		// The cast holds because readRichElementPicture returns either a
	            		// NewsRichPictureElement or null.
	            		NewsRichPictureElement richElement = (NewsRichPictureElement) readRichElementPicture(parser);
	            		if (richElement != null) {
	            			newsRichElement.addPicture(richElement);
	            		}
	            	}            	
	            }
	            else {
	                skip(parser);
	            }
	        }
    	} catch (Exception e) {
    		Log.e(TAG, "Error reading the element: " + e.getMessage());
    		skipToEnd(parser, depth);
    		newsRichElement = null;
    	}
        
        return newsRichElement;
    }
 
    /**
     * Called with the parser on a field's START_TAG and always returns with it on that field's
     * END_TAG. For an empty element, next() lands on the END_TAG directly and the result is "".
     * Otherwise nextTag moves past the text, and it throws if a nested tag follows the text
     * instead of the end tag. The result is never null.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Strip the CDATA markers when the text is wrapped in them.
        	if (result.startsWith("<![CDATA[") && result.endsWith("]]>")) {
        		result = result.replace("<![CDATA[", "").replace("]]>", "");
        	}
            parser.nextTag();
        }
        return result.trim();
    }
 
    /**
     * Only newlines and tabs are removed, not spaces, so " true" gives false, while TRUE gives
     * true. An empty element yields false, with the parser left on the END_TAG as in readText.
     */
    private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        Boolean result = false;
        if (parser.next() == XmlPullParser.TEXT) {
            String stringBoolean = parser.getText();
            stringBoolean = stringBoolean.replace("\n","");
            stringBoolean = stringBoolean.replace("\t","");
            if (stringBoolean.equalsIgnoreCase("true")) {
            	result = true;
            }
            parser.nextTag();
        }
        return result;
    }
    
  /**
   * Strips newlines and tabs only, then parses. Spaces, decimals, thousands separators or values
   * beyond int range make parseInt throw, and the result stays 0. Example: "\n\t640\n" gives 640,
   * while "640 " and "1,024" give 0.
   */
  private int readInteger(XmlPullParser parser) throws IOException, XmlPullParserException {
      int result = 0;
      if (parser.next() == XmlPullParser.TEXT) {
          String stringInt = parser.getText();
          stringInt = stringInt.replace("\n","");
          stringInt = stringInt.replace("\t","");
          try {
        	  result = Integer.parseInt(stringInt);
          } catch (Exception e) {
        	  // A parsing error.
          }          
          parser.nextTag();
      }
      return result;
  }
  
    
    /** Skips tags the parser isn't interested in. Uses depth to handle nested tags. i.e.,
     * if the next tag after a START_TAG isn't a matching END_TAG, it keeps going until it
     * finds the matching END_TAG (as indicated by the value of "depth" being 0).
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a START_TAG. It returns with the parser on the matching END_TAG, which
        // is where the callers' nextTag loops expect it.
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
