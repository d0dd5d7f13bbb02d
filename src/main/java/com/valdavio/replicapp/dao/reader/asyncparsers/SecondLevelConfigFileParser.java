/*
 * Reads a station configuration XML document from a stream into one StationConfigurationDetail.
 * parse opens a pull parser on the root element, and readConfigurationDetail walks its direct
 * children, mapping each known tag name to a setter and skipping unknown ones. The "items" child
 * holds "item" elements, which readStationItem reads and a filter on their object_id then keeps,
 * drops or turns into URLs on the detail. The notification tags string is converted into a map,
 * which is both stored on the detail and passed to NotificationDAO. The alarm settings are read
 * from SettingsDAO and AlarmClockDAO during parsing. Every read helper leaves the parser on the
 * end tag of the element it consumed, and the sibling loops rely on that.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.settings.StationConfigurationDetail;
import com.valdavio.replicapp.dao.model.settings.StationItem;
import com.valdavio.replicapp.dao.reader.AlarmClockDAO;
import com.valdavio.replicapp.dao.reader.NotificationDAO;
import com.valdavio.replicapp.dao.reader.SettingsDAO;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no state between calls, so one instance can parse several documents in turn.
 */
public class SecondLevelConfigFileParser {
	
	// Constantes.
	private static final String ns = null;
    private static final String APPLICATION_TAG = "application";
    private static final String NAME_TAG = "nombre";
    private static final String MARK_ID_TAG = "id_marca";
    private static final String PRODUCT_ID_TAG = "id_producto";
    private static final String MEDIA_ID_TAG = "id_medio";
    private static final String COUNTRY_TAG = "pais";
    private static final String CITY_TAG = "ciudad";
    private static final String GPS_LATITUDE_TAG = "gps_latitud";
    private static final String GPS_ALTITUDE_TAG = "gps_altitud";
    private static final String GENERAL_TEXT_COLOR_1_TAG = "generaltextcolor";
    private static final String GENERAL_TEXT_COLOR_2_TAG = "generaltextcolor2";
    private static final String GENERAL_TEXT_COLOR_3_TAG = "generaltextcolor3";
    private static final String GENERAL_BACKGROUND_COLOR_1_TAG = "generalbackgroundcolor1";
    private static final String GENERAL_BACKGROUND_COLOR_2_TAG = "generalbackgroundcolor2";
    private static final String GENERAL_PLAYER_TEXT_COLOR_1_TAG = "playertextcolor1";
    private static final String GENERAL_PLAYER_TEXT_COLOR_2_TAG = "playertextcolor2";
    private static final String GENERAL_PLAYER_TEXT_COLOR_3_TAG = "playertextcolor3";
    private static final String SCRIBBLE_LIVE_ID_CLIENT_TAG = "idclient_sl";
    private static final String SCRIBBLE_LIVE_TOKEN_TAG = "token_sl";
    private static final String LOG_TRUST_ALIVE_TIMER = "LogtrustKeepAliveTimer";
    private static final String LOG_TRUST_ENABLED = "LogTrustEnabled";
    private static final String NOTIFICATIONS_SECTIONS_TAG = "TagsNotificaciones";
	private static final String URL_MP3_TAG = "urlmp3";
    private static final String MOUNT_TAG = "mount";
    private static final String URL_ACC_TAG = "urlaac";
    private static final String URL_IS_NOW_PLAYING_TAG = "urlEstaSonando";
    private static final String URL_TAG_LOW_DELAY = "url2";
    
    /**
     * These two tags, "tiempo_buffer" and "tiempo_max_buffer", are read as integers through
     * readInteger, unlike most other tags, which are read as text.
     */
    private static final String DEFAULT_TIME_LOW_DELAY = "tiempo_buffer";
    private static final String MAX_LOW_DELAY_VALUE = "tiempo_max_buffer";
    
    private static final String ITEMS_TAG = "items";
    private static final String ITEM_TAG = "item";
    private static final String URL_TAG = "url";
    private static final String IDENTIFIER_TAG = "id";
    private static final String OBJECT_ID_TAG = "object_id";
    private static final String TITLE_TAG = "titulo";
    private static final String PROGRAM_DAYS_TAG = "diasprog";
    private static final String CONTENT_TYPE_TAG = "tipocontenido";
    private static final String ELEMENT_TYPE_TAG = "tipoelemento";
    
    // Tags para obligar a updates.
    private static final String NOTIFICATIONS_TAG = "notificaciones";
    private static final String COOKIE_MOBILE_TAG = "CookieMobile";
    private static final String V_FORZE_ANDROID = "vforzado_android";
    private static final String V_RECOM_ANDROID = "vrecom_android";
    private static final String URL_UPDATE_ANDROID = "url_android"; 
    private static final String FORZE_MESSAGE = "forzado_mensaje";
    private static final String RECOM_MESSAGE = "recom_mensaje";
    
    /**
     * The stream is closed in every case, including when parsing throws, so the caller must not
     * use it afterwards; a null encoding lets the parser detect it from the document.
     */
    public StationConfigurationDetail parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag; the root's name is never checked.
            parser.nextTag();
            return readConfigurationDetail(parser);
        } finally {
            in.close();
        }
    }
    
    /**
     * Expects the parser on the root start tag and returns once the root's end tag is reached;
     * tags that appear more than once simply overwrite the earlier value.
     */
    private StationConfigurationDetail readConfigurationDetail(XmlPullParser parser) throws XmlPullParserException, IOException {
        
    	StationConfigurationDetail configurationDetail = new StationConfigurationDetail();
    	
    	// nextTag skips whitespace between elements, and because each branch below ends on the
    	// child's end tag, the next call lands on the next sibling or on the root's end tag.
    	while (parser.nextTag() != XmlPullParser.END_TAG) {
            
    		if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
    		String name = parser.getName();
            if (name != null && name.equals(NAME_TAG)) {
            	configurationDetail.setName(this.readText(parser));
            } else if (name != null && name.equals(MARK_ID_TAG)) {
            	configurationDetail.setMarkId(this.readText(parser));
            } else if (name != null && name.equals(PRODUCT_ID_TAG)) {
            	configurationDetail.setProductId(this.readText(parser));
            } else if (name != null && name.equals(MEDIA_ID_TAG)) {
            	configurationDetail.setMediaId(this.readText(parser));
            } else if (name != null && name.equals(COUNTRY_TAG)) {
            	configurationDetail.setCountry(this.readText(parser));
            } else if (name != null && name.equals(CITY_TAG)) {
            	configurationDetail.setCity(this.readText(parser));
            } else if (name != null && name.equals(GPS_LATITUDE_TAG)) {
            	configurationDetail.setGpsLatitude(this.readText(parser));
            } else if (name != null && name.equals(GPS_ALTITUDE_TAG)) {
            	// The "gps_altitud" value is stored through setGpsLongitude.
            	configurationDetail.setGpsLongitude(this.readText(parser));
            }  else if (name != null && name.equals(MOUNT_TAG)) {
            	configurationDetail.setMount(this.readText(parser));
            } else if (name != null && name.equals(URL_ACC_TAG)) {
            	configurationDetail.setUrlAAC(this.readText(parser));
            } else if (name != null && name.equals(URL_MP3_TAG)) {
            	configurationDetail.setUrlMP3(this.readText(parser));
            } else if (name != null && name.equals(URL_IS_NOW_PLAYING_TAG)) {
            	configurationDetail.setUrlIsNowPlaying(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_TEXT_COLOR_1_TAG)) {
            	configurationDetail.setGeneralTextColor1(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_TEXT_COLOR_2_TAG)) {
            	configurationDetail.setGeneralTextColor2(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_TEXT_COLOR_3_TAG)) {
            	configurationDetail.setGeneralTextColor3(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_BACKGROUND_COLOR_1_TAG)) {
            	configurationDetail.setGeneralBackgroundColor1(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_BACKGROUND_COLOR_2_TAG)) {
            	configurationDetail.setGeneralBackgroundColor2(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_PLAYER_TEXT_COLOR_1_TAG)) {
            	configurationDetail.setPlayerTextColor1(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_PLAYER_TEXT_COLOR_2_TAG)) {
            	configurationDetail.setPlayerTextColor2(this.readText(parser));
            } else if (name != null && name.equals(GENERAL_PLAYER_TEXT_COLOR_3_TAG)) {
            	configurationDetail.setPlayerTextColor3(this.readText(parser));
            } else if (name != null && name.equals(SCRIBBLE_LIVE_ID_CLIENT_TAG)) {
            	configurationDetail.setScribbleLiveId(this.readText(parser));
            } else if (name != null && name.equals(SCRIBBLE_LIVE_TOKEN_TAG)) {
            	configurationDetail.setScribbleLiveToken(this.readText(parser));
            } else if (name != null && name.equals(NOTIFICATIONS_TAG)) {
            	configurationDetail.setNotificationsTag(this.readText(parser));
			} else if (name != null && name.equals(LOG_TRUST_ALIVE_TIMER)) {
			    configurationDetail.setLogTrustKeepAlive(this.readText(parser));
			} else if (name != null && name.equals(LOG_TRUST_ENABLED)) {
			    configurationDetail.setLogTrustEnabled(this.readText(parser));
			} else if (name != null && name.equals(COOKIE_MOBILE_TAG)) {
			    configurationDetail.setCookieMobileUrl(this.readText(parser));
			} else if (name != null && name.equals(V_FORZE_ANDROID)) {
            	configurationDetail.setVForze(this.readText(parser));
            } else if (name != null && name.equals(V_RECOM_ANDROID)) {
            	configurationDetail.setvRecom(this.readText(parser));
            } else if (name != null && name.equals(URL_UPDATE_ANDROID)) {
            	configurationDetail.setUrlUpdate(this.readText(parser));
            } else if (name != null && name.equals(FORZE_MESSAGE)) {
            	configurationDetail.setForzeMessage(this.readText(parser));
            } else if (name != null && name.equals(RECOM_MESSAGE)) {
            	configurationDetail.setRecomMessage(this.readText(parser));
            } else if (name != null && name.equals(NOTIFICATIONS_SECTIONS_TAG)) {
				String configurationTags = this.readText(parser);
				// The text is converted twice, so the stored map and the one handed to
				// NotificationDAO are separate instances with the same entries.
				configurationDetail.setMapNotifications(formatTagsNotifications(configurationTags));
				NotificationDAO.getInstance().checkAndActiveTagsNotifications(formatTagsNotifications(configurationTags));
            } else if (name != null && name.equals(ITEMS_TAG)) {
            	
            	// Loops over the children of "items" until its end tag; non-"item" children are
            	// skipped whole.
            	while (parser.nextTag() != XmlPullParser.END_TAG) {
            		
            		if (parser.getEventType() != XmlPullParser.START_TAG) {
            			continue;
            		}
            		
            		String itemName = parser.getName();
            		if (itemName != null && itemName.equals(ITEM_TAG)) {
                    	
            			boolean isStreamingAlarmOptionEnabled = false;
            			boolean isAlarmAudiosEnabled = false;
                    	// readStationItem returns with the parser on this item's end tag, so the
                    	// loop continues with the next sibling.
                    	StationItem item = this.readStationItem(parser);
                    	
                    	// Procesa el estation item segun el identificador del estation item.
                    	if (item.getTitle() != null && !item.getTitle().equalsIgnoreCase("")) {
	                    	// Items with an empty or missing title are dropped outright. For
	                    	// titled items, object_id "1" is not listed but supplies the live
	                    	// events and low-delay URLs, "12" is listed only when the stream alarm
	                    	// or the local alarm audios are enabled, "11" is never listed, and any
	                    	// other id is listed.
	                    	if (item.getObjectId().equalsIgnoreCase("1")) {
		                    	configurationDetail.setLiveEventsURL(item.getUrl());
		                    	configurationDetail.setLowDelayUrl(item.getUrl2());
	                    	} else if (item.getObjectId().equalsIgnoreCase("12")) {
								isStreamingAlarmOptionEnabled = SettingsDAO.getInstance().isStreamAlarmEnabled();
								isAlarmAudiosEnabled = AlarmClockDAO.getInstance().alarmLocalAudiosEnabled();
								if (isStreamingAlarmOptionEnabled || isAlarmAudiosEnabled) {
									configurationDetail.getItems().add(item);
								}
							} else if (!item.getObjectId().equalsIgnoreCase("11")) {
		                    	configurationDetail.getItems().add(item);
		                    }
                    	}
                    	
            		} else {
        	        	this.skip(parser);
        	        }
            	}
            	
            } else if (name != null && name.equals(DEFAULT_TIME_LOW_DELAY)) {
            	
            	// A value that is not a whole number stores 0.
            	configurationDetail.setDefaultLowDelayValue(this.readInteger(parser));
            	
            } else if (name != null && name.equals(MAX_LOW_DELAY_VALUE)) {

            	configurationDetail.setMaxLowDelayValue(this.readInteger(parser));
            } 
            
            else {
                this.skip(parser);
            }
        }
        
        return configurationDetail;
    }
    
    /**
     * Must be called while the parser is on the item start tag, because the object_id attribute
     * can only be read before moving on; it returns on the item's end tag.
     */
    private StationItem readStationItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        
    	// Obtiene el object id del estation item.
    	String stationItemId = parser.getAttributeValue(null, OBJECT_ID_TAG);
    	
    	StationItem stationItem = new StationItem(stationItemId);
        
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            
            String name = parser.getName();
            if (name != null && name.equals(TITLE_TAG)) {
            	
            	stationItem.setTitle(this.readText(parser));
            	
            } else if (name != null && name.equals(URL_TAG)) {
            	
            	stationItem.setUrl(this.readText(parser));
            	
            } else if (name != null && name.equals(PROGRAM_DAYS_TAG)) {
            	
            	// readInteger gives 0 for a missing or non-numeric value.
            	stationItem.setDiasprog(this.readInteger(parser));
            	
            } else if (name != null && name.equals(CONTENT_TYPE_TAG)) {
            	
            	stationItem.setContentType(this.readText(parser));
            	
            } else if (name != null && name.equals(ELEMENT_TYPE_TAG)) {
            	
            	stationItem.setElementType(this.readText(parser));
            	
            } else if (name != null && name.equals(IDENTIFIER_TAG)) {
                
            	stationItem.setIdentifier(this.readText(parser));
                
            } else if (name != null && name.equals(URL_TAG_LOW_DELAY)) {
            	
            	stationItem.setUrl2(this.readText(parser));
            	
            } else {
                this.skip(parser);
            }
        }
        
        return stationItem;
    }
    
    /**
     * For an empty element such as <titulo/>, next() already returns the end tag, so "" is
     * returned and the parser is left correctly on that end tag without calling nextTag.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            
            // En caso de que el valor contenga el Tag CDATA al inicio y al final
            // sera eliminado.
            if (result.startsWith("<![CDATA[") && result.endsWith("]]>")) {
            	// Only values that both start and end with the markers are unwrapped, so
            	// "<![CDATA[abc]]>" becomes "abc"; whitespace around the text is not trimmed.
            	result = result.replace("<![CDATA[", "").replace("]]>", "");
            }
            
            // Moves from the text to the element's end tag; mixed content, such as a child element
            // after the text, makes nextTag throw.
            parser.nextTag();
        }
        return result;
    }
    
    private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        Boolean result = false;
        if (parser.next() == XmlPullParser.TEXT) {
        	String booleanString = parser.getText();
        	booleanString = booleanString.replace("\n", "").replace("\t", "");
        	
        	if (booleanString.equalsIgnoreCase("true")) {
        		result = true;
        	}
            parser.nextTag();
        }
        return result;
    }
    
    /**
     * Returns 0 for an empty element or for text that does not parse as an int.
     */
    private int readInteger(XmlPullParser parser) throws IOException, XmlPullParserException {
    	int result = 0;
    	
        if (parser.next() == XmlPullParser.TEXT) {
        	
        	String numberString = parser.getText();
        	// Only newlines and tabs are removed, so "\n\t30\n" gives 30, while " 30 " still fails
        	// to parse and gives 0.
        	numberString = numberString.replace("\n", "").replace("\t", "");
        	
        	try {
	        	result = Integer.parseInt(numberString);
        	} catch (Exception e) {
        		// No es un numero.
        	}
            
            parser.nextTag();
        }
        return result;
    }
    
    /**
     * Skips the current element and everything inside it, leaving the parser on its end tag; for
     * <a><b/></a> the depth goes 1, 2, 1, 0. Calling it when the parser is not on a start tag
     * throws IllegalStateException.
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
     * Formatea los tags de configuración de las notificaciones a un objeto LinkedHashMap<String, String>.
     */
    public LinkedHashMap<String, String> formatTagsNotifications(String tagNotifications) {
    	// Splits the text on commas into entries and each entry on "-" into a key and a value, so
    	// "news-Noticias,sport-Deportes" gives {news=Noticias, sport=Deportes} in input order; a
    	// repeated key keeps its first position but takes the later value.
    	LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		try {
			String[] notificationsSplitted = tagNotifications.split(",");
			if (notificationsSplitted != null && notificationsSplitted.length != 0) {
				for (String tmp : notificationsSplitted) {
					String[] pairKeyValue = tmp.split("-");
					if (pairKeyValue != null && pairKeyValue.length != 0) {
						// A value with one hyphen is rebuilt, so "a-b-c" maps a to "b-c", but
						// anything after a third hyphen is dropped, so "a-b-c-d" also gives "b-c".
						if (pairKeyValue.length > 2) {
							map.put(pairKeyValue[0], pairKeyValue[1] + "-" + pairKeyValue[2]);
						} else {
							// An entry without "-", such as "a", throws
							// ArrayIndexOutOfBoundsException here; the catch returns only the
							// entries added before it, and a null input returns an empty map.
							map.put(pairKeyValue[0], pairKeyValue[1]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
}
