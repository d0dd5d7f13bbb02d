/*
 * Reads an XML remote configuration stream into application configurations, each holding its
 * stations, and keeps only the applications whose mark and product identifiers match the ones
 * SettingsDAO holds. parse opens a pull parser and finds the aplicaciones element, and
 * readApplications walks its aplicacion elements. readApplicationItem takes an application's
 * attributes and its station children, and readStationItem fills a station from its child
 * elements. readText and readBoolean read an element's text, and skip jumps over any element that
 * is not handled. Each reader starts on a start tag and leaves the parser on the matching end tag,
 * and the calling loop relies on this to continue.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;

import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.dao.model.settings.StationConfiguration;
import com.valdavio.replicapp.dao.reader.SettingsDAO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each parse call creates a new XmlPullParser and passes it down to every reader method, so the
 * instance keeps no parsing position between calls; only appContext is stored on it.
 */
public class RemoteConfigParser {

	private static final String ns = null;
	
	Context appContext;
	
	//XML ELEMENTS
	
	private static final String APPLICATIONS_TAG = "aplicaciones";
	private static final String APPLICATION_TAG = "aplicacion";
	/**
	 * These names are attributes read from each aplicacion start tag, not child elements; a
	 * missing attribute gives null.
	 */
	private static final String NAME_TAG = "Nombre";
	private static final String MARK_ID_TAG = "id_marca";
	private static final String PRODUCT_ID_TAG = "id_producto";
	private static final String MEDIA_ID_TAG = "id_medio";
	private static final String COUNTRY_TAG = "pais";
	private static final String CONFIG_URL_TAG = "url_config";
	/**
	 * The station constants after this one name child elements of a station and are matched
	 * case-sensitively with equals. STATION_ID_TAG is different: it is read as an attribute of the
	 * station start tag.
	 */
	private static final String STATION_TAG = "station";
	private static final String STATION_ID_TAG = "id";
	private static final String STATION_MOUNT = "mount";
	private static final String STATION_MOUNT2 = "mount2";
	private static final String STATION_MOUNT3 = "mount3";
	private static final String STATION_MOUNTNAME = "mountname";
	private static final String STATION_MOUNTNAME2 = "mountname2";
	private static final String STATION_MOUNTNAME3 = "mountname3";
	private static final String STATION_EXTERNAL_STREAMING = "externalstreaming";
	private static final String STATION_CENTER_ID = "centro_id";
	private static final String STATION_COUNTRY_ID = "id_country";
	private static final String STATION_COUNTRY = "country";
	private static final String STATION_ISO_COUNTRY = "iso_country";
	private static final String STATION_REGION = "region";
	private static final String STATION_PRODUCT_ID = "id_product";
	private static final String STATION_PRODUCT = "product";
	private static final String STATION_URL_ACC = "urlaac";
	private static final String STATION_URL_MP3 = "urlmp3";
	private static final String STATION_NAME_ID = "id_name";
	private static final String STATION_NAME = "name";
	private static final String STATION_HD = "hd";
	private static final String STATION_DESCRIPTION = "description";
	private static final String STATION_FRECUENCY = "frecuency";
	private static final String STATION_ADDRESS = "address";
	private static final String STATION_TELEPHONE = "telephone";
	private static final String STATION_FAX = "fax";
	private static final String STATION_WEB = "web";
	private static final String STATION_MAIL = "mail";
	private static final String STATION_MEDIA_ID = "id_medio";
	private static final String STATION_ICON = "icon";
	private static final String STATION_URL = "url";
	private static final String STATION_FACEBOOK = "facebook";
	private static final String STATION_TWITTER = "twitter";
	private static final String STATION_FEED = "feed";
	private static final String STATION_TITLE_FEED = "titlefeed";
	private static final String STATION_MARK_ID = "id_marca";
	private static final String STATION_GPS_LATITUDE = "gps_latitud";
	private static final String STATION_GPS_LONGITUDE = "gps_altitud";
	private static final String STATION_URL_CONFIG = "url_config";
	
	/**
     * Parse the inputStream
     */
    public ArrayList<ApplicationConfiguration> parse(InputStream in, Context appContext) throws XmlPullParserException, IOException {
        // The finally block closes the input stream whether parsing returns or throws, so callers
        // must not reuse the stream afterwards.
        try {
            
        	this.appContext = appContext;
            
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // With namespace processing off, getName returns tags as written, and the null
            // namespace passed to getAttributeValue matches plain attributes.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream.
            parser.setInput(in, null);
            // nextTag moves onto the root start tag. The loop below begins with next(), so the
            // root element itself is never matched; only an aplicaciones element nested inside it
            // is read.
            parser.nextTag();
            
            // Stays null, and parse returns null, when no aplicaciones element is reached.
            ArrayList<ApplicationConfiguration> applications = null;
            while(parser.next() != XmlPullParser.END_DOCUMENT) {
            	
            	if (parser.getEventType() != XmlPullParser.START_TAG) {
            		continue;
            	}
            	String name = parser.getName();
            	
            	if (name != null && name.equals(APPLICATIONS_TAG)) {
            		applications = readApplications(parser);
            	} else {
                    // skip consumes the whole unmatched element with its children, so its
                    // descendants are never scanned for aplicaciones.
                    skip(parser);
                }
            }
                        
            return applications;  
            
        } finally {
            in.close();
        }
    }
    
    /**
     * Loops until the end of the document rather than the end of the aplicaciones element, so
     * elements after it are also scanned here. Each aplicacion found is kept only if it passes the
     * identifier filter, and the list is empty rather than null when none pass.
     */
    private ArrayList<ApplicationConfiguration> readApplications(XmlPullParser parser) throws XmlPullParserException, IOException {
    
        ArrayList<ApplicationConfiguration> applications = new ArrayList<ApplicationConfiguration>();
    	
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
        	String name = parser.getName();
        	
            if (name != null && name.equals(APPLICATION_TAG)) {
                ApplicationConfiguration applicationItem = readApplicationItem(parser);
                
                // The identifiers are fetched from SettingsDAO again for each application, so the
                // filter uses whatever values it holds at that moment.
                String markIdenfitier = SettingsDAO.getInstance().getMarkIdentifier();
                String productIdenfitier = SettingsDAO.getInstance().getProductIdentifier();
                
                // The mark must match, ignoring case. An empty product identifier accepts every
                // product of that mark; otherwise the product must match as well. Example: with
                // mark "X" and product "", every application with id_marca "x" or "X" is kept.
                // An application without id_marca or id_producto is left out.
                if (applicationItem.getMarkId() != null && applicationItem.getProductId() != null && applicationItem.getMarkId().equalsIgnoreCase(markIdenfitier) && (applicationItem.getProductId().equalsIgnoreCase(productIdenfitier)||productIdenfitier.equalsIgnoreCase(""))) {
                	
                	applications.add(applicationItem);
                }
            } else {
                skip(parser);
            }
        }  
        return applications;
    }

    /**
     * Must be called while the parser is on the aplicacion start tag, because attributes can be
     * read only there. It then reads station children until the first end tag it meets, which is
     * the application's own, because readStationItem and skip each consume their element's end
     * tag. Stations are appended in document order.
     */
    private ApplicationConfiguration readApplicationItem(XmlPullParser parser) throws XmlPullParserException, IOException {
           
    	ApplicationConfiguration applicationConfiguration = new ApplicationConfiguration();
    	
        // An absent mark or product attribute stays null, and that excludes the application in
        // readApplications.
        applicationConfiguration.setName(parser.getAttributeValue(null,NAME_TAG));
        applicationConfiguration.setMarkId(parser.getAttributeValue(null,MARK_ID_TAG));
        applicationConfiguration.setProductId(parser.getAttributeValue(null,PRODUCT_ID_TAG));
        applicationConfiguration.setMediaId(parser.getAttributeValue(null,MEDIA_ID_TAG));
        applicationConfiguration.setCountry(parser.getAttributeValue(null,COUNTRY_TAG));
        applicationConfiguration.setUrlConfig(parser.getAttributeValue(null,CONFIG_URL_TAG));
       
        while (parser.next() != XmlPullParser.END_TAG) {
            
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
        	
        	String name = parser.getName();
        	
            // Starts by looking for the station tag
        	if (name != null && name.equals(STATION_TAG)) {
        		
        		StationConfiguration station = readStationItem(parser);
        		applicationConfiguration.getStations().add(station);
        		
            } else {
                skip(parser);
            }
        }  
        return applicationConfiguration;
    }
     
    /**
     * Starts on a station start tag and returns on its end tag. Each known child sets one field; a
     * child that appears twice keeps its last value, and a field whose element is absent is never
     * set. Example: <station id="5"><name>Radio</name><hd>TRUE</hd><foo/></station> gives
     * identifier "5", name "Radio" and HD true, and foo is skipped.
     */
    private StationConfiguration readStationItem(XmlPullParser parser) throws XmlPullParserException, IOException {
 		           
        StationConfiguration stationItem = new StationConfiguration();
        
        stationItem.setIdentifier(parser.getAttributeValue(null, STATION_ID_TAG));
        
        // nextTag skips whitespace between children but throws XmlPullParserException if it meets
        // other text directly inside a station.
        while (parser.nextTag() != XmlPullParser.END_TAG) {
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
            	continue;
            }
        	
        	String name = parser.getName();
        
        	if (name != null && name.equals(STATION_URL_CONFIG)) {
        		stationItem.setUrlConfig(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MOUNT)) {
        		stationItem.setMount(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MOUNT2)) {
        		stationItem.setMount2(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MOUNT3)) {
        		stationItem.setMount3(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MOUNTNAME)) {
        		stationItem.setMountname(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MOUNTNAME2)) {
        		stationItem.setMountname2(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MOUNTNAME3)) {
        		stationItem.setMountname3(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_EXTERNAL_STREAMING)) {
        		stationItem.setExternalStreaming(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_CENTER_ID)) {
        		stationItem.setCentroId(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_COUNTRY_ID)) {
        		stationItem.setIdCountry(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_COUNTRY)) {
        		stationItem.setCountry(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_ISO_COUNTRY)) {
        		stationItem.setIsoCountry(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_REGION)) {
        		stationItem.setRegion(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_PRODUCT_ID)) {
        		stationItem.setIdProduct(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_PRODUCT)) {
        		stationItem.setProduct(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_URL_ACC)) {
        		stationItem.setUrlAAC(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_URL_MP3)) {
        		stationItem.setUrlMP3(readText(parser));

        	} else if (name != null && name.equals(STATION_NAME_ID)) {
        		stationItem.setIdName(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_NAME)) {
        		stationItem.setName(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_HD)) {
        		// hd is the only station child read as a Boolean rather than a String.
        		stationItem.setHD(readBoolean(parser));
        	
        	} else if (name != null && name.equals(STATION_DESCRIPTION)) {
        		stationItem.setDescription(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_FRECUENCY)) {
        		stationItem.setFrecuency(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_ADDRESS)) {
        		stationItem.setAddress(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_TELEPHONE)) {
        		stationItem.setTelephone(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_FAX)) {
        		stationItem.setFax(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_WEB)) {
        		stationItem.setWeb(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MAIL)) {
        		stationItem.setMail(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MEDIA_ID)) {
        		stationItem.setIdMedio(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_ICON)) {
        		stationItem.setIcon(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_URL)) {
        		stationItem.setUrl(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_FACEBOOK)) {
        		stationItem.setFacebook(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_TWITTER)) {
        		stationItem.setTwitter(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_FEED)) {
        		stationItem.setFeed(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_TITLE_FEED)) {
        		stationItem.setTitlefeed(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_MARK_ID)) {
        		stationItem.setIdMarca(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_GPS_LATITUDE)) {
        		stationItem.setGpsLatitud(readText(parser));
        	
        	} else if (name != null && name.equals(STATION_GPS_LONGITUDE)) {
        		stationItem.setGpsLongitud(readText(parser));

        	} else {
                skip(parser);
            }
        }
        
        return stationItem;
    }
    
    /**
     * Called on an element's start tag, it returns the element's text and leaves the parser on
     * that element's end tag. For an empty element, next() reaches the end tag at once, so "" is
     * returned with the parser already in place.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
	        
    	String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result =  parser.getText();
            
            // next() reports CDATA content as text with the markers removed, so this only strips
            // markers that still appear literally in the text; for example "<![CDATA[Hi]]>"
            // becomes "Hi". replace removes every occurrence, including any inside the text.
            if (result.startsWith("<![CDATA[") &&
            		result.endsWith("]]>")) {
            		result = result.replace("<![CDATA[", "").replace("]]>", "");
                }
            
            // Moves onto the end tag, skipping whitespace; if a child element follows the text
            // instead, the parser is left on that child's start tag.
            parser.nextTag();
        }
        return result;
    } 
    /**
     * Returns true only when the text, with newlines and tabs removed, equals "true" in any case.
     * Spaces are kept, so " true" gives false, and an empty element or any other text also gives
     * false.
     */
    private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
    	
    	Boolean result = false;
        if (parser.next() == XmlPullParser.TEXT) {
            String booleanString =  parser.getText();
            booleanString = booleanString.replace("\n","");
            booleanString = booleanString.replace("\t","");
            if (booleanString.equalsIgnoreCase("true")) {
            	result = true;
            }
            parser.nextTag();
        }
        return result;
    } 
    
    /**
     * Parses the text after newlines and tabs are removed; for example "\t42\n" gives 42, while "4
     * 2" or the out-of-range "3000000000" makes parseInt throw.
     */
    private int readInteger (XmlPullParser parser) throws IOException, XmlPullParserException {
    	
    	int result = 0;
    	if (parser.next() == XmlPullParser.TEXT) {
            String integerString =  parser.getText();
            integerString = integerString.replace("\n","");
            integerString = integerString.replace("\t","");
            try {
            	
            	int integer = Integer.parseInt(integerString);
	        	result = integer;
            } catch (Exception e) {
            	// if parsing fails returns the default value of 0
            }
            parser.nextTag();
        }
        return result;
    } 
        
    /**
     * Skips unread tags
     * Is used for ignored tags from the feed
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
     private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
         // Must start on a start tag; otherwise the depth count below would not match the element
         // being skipped.
         if (parser.getEventType() != XmlPullParser.START_TAG) {
             throw new IllegalStateException();
         }
         // depth counts the elements still open, and the method returns on the matching end tag.
         // Example for <a><b/></a>: starting at a gives 1, b's start makes 2, b's end makes 1 and
         // a's end makes 0.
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
