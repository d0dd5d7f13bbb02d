/*
 * Parses a channel catalogue in XML into lists of Channel objects grouped by section. parse moves
 * past the root and stores the list that readChannels returns under the name of each of eight
 * section tags; other elements are skipped whole. readChannels calls readChannel for each channel
 * element. readChannel keeps a channel only if its platform is at least MIN_PLATFORM_MOVIL and the
 * current time falls inside its optional activation and desactivation dates, then fills it from
 * attributes and child elements. Each reader leaves the parser on the end tag of what it read,
 * which the calling loop relies on, and the stream is closed on success or failure.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.channel.Channel;
import com.brivalor.net.streaming.proxy.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelsParser {
	
	/**
	 * Public pattern for the activation and desactivation attributes: day, month, four-digit year,
	 * read in the device's default locale.
	 */
	public static final String DAY_FORMAT = "dd/MM/yyyy";
	
	private static final String CHANNEL_ID_TAG = "id";
	private static final String CHANNEL_NAME_TAG = "name";
	private static final String CHANNEL_TITLE_TAG = "title";
	private static final String CHANNEL_DESCRIPTION_TAG = "description";
	private static final String CHANNEL_DESACTIVATION_TAG = "desactivation";
	private static final String CHANNEL_ACTIVATION_TAG = "activation";
	private static final String CHANNEL_ICON_TAG = "icon";
	private static final String CHANNEL_EICON_TAG = "eicon";
	private static final String CHANNEL_IPHONEICON_TAG = "iphoneicon";
	private static final String CHANNEL_URL_TAG = "url";
	private static final String CHANNEL_ALT_URL_TAG = "alt_url";
	private static final String CHANNEL_KEYWORD_TAG = "keyword";
	private static final String CHANNEL_OAS_KEYWORD_TAG = "oas_keyword";
	private static final String CHANNEL_PLATFORM_TAG = "platform";
	private static final String CHANNEL_URL_EXT_TAG = "urlExterna";
	private static final String CHANNEL_URL_TO_LISTEN_TAG = "urlParaEscuchar";
	private static final String CHANNEL_TAG = "channel";
	
	private static final String CHANNEL_CHARACTERS_TAG = "Personajes";
	private static final String CHANNEL_ID_TEMATICA_TAG = "IdTematicas";
	
	private static final String AUDIO_TAG = "audio";
	private static final String OWN_AUDIO_TAG = "audioPropio";
	private static final String AUDIO_PLAYLIST_TAG = "audioPlaylist";
	private static final String VIDEO_TAG = "video";
	private static final String OWN_VIDEO_TAG = "videoPropio";
	private static final String PLAYLIST_TAG = "videoPlaylist";
	private static final String AUDIO_WEB_TAG = "audioWeb";
	private static final String VIDEO_WEB_TAG = "videoWeb";
	
	/**
	 * readChannel drops channels whose platform attribute is below this value.
	 */
	private static final int MIN_PLATFORM_MOVIL = 8;

	/**
	 * Parsea los canales agrupados por tipo y cierra el stream
	 * @param in
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public HashMap<String, ArrayList<Channel>> parse(InputStream in) throws XmlPullParserException, IOException {
        
		try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
           
            // Sections absent from the document get no key, so callers get null for them; a
            // repeated section tag replaces the earlier list.
            HashMap<String, ArrayList<Channel>> channels = new HashMap<String, ArrayList<Channel>>();
            while(parser.next()!=XmlPullParser.END_DOCUMENT) {
            	if (parser.getEventType() != XmlPullParser.START_TAG) {
            		continue;
            	}
                String name = parser.getName();
                if(name!= null && name.equals(AUDIO_TAG)){
                	channels.put(AUDIO_TAG, readChannels(parser));
                }else if(name!= null && name.equals(OWN_AUDIO_TAG)){
	                	channels.put(OWN_AUDIO_TAG, readChannels(parser));
                }else if(name!= null && name.equals(AUDIO_PLAYLIST_TAG)){
                	channels.put(AUDIO_PLAYLIST_TAG, readChannels(parser));
                }else if(name!= null && name.equals(VIDEO_TAG)){
                	channels.put(VIDEO_TAG, readChannels(parser));
                }else if(name!= null && name.equals(OWN_VIDEO_TAG)){
                	channels.put(OWN_VIDEO_TAG, readChannels(parser));
                }else if(name!= null && name.equals(PLAYLIST_TAG)){
                	channels.put(PLAYLIST_TAG, readChannels(parser));
                }else if(name!= null && name.equals(AUDIO_WEB_TAG)){
                	channels.put(AUDIO_WEB_TAG, readChannels(parser));
                }else if(name!= null && name.equals(VIDEO_WEB_TAG)){
                	channels.put(VIDEO_WEB_TAG, readChannels(parser));
                }else{
                	skip(parser);
                }
            }  
            return channels;
            
        } finally {
            in.close();
        }
		
    }

	private ArrayList<Channel> readChannels(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<Channel> channels = new ArrayList<Channel>();
        // nextTag passes over whitespace but throws XmlPullParserException on other text between
        // channels; the loop ends on the section's end tag.
        while(parser.nextTag() != XmlPullParser.END_TAG){

            String name = parser.getName();
            if (name == null || !name.equals(CHANNEL_TAG)){
                skip(parser);
            }else{
            	// A filtered-out channel comes back as null with the parser still on its start
            	// tag, so skip must consume it; a kept channel has already been read up to its end
            	// tag.
            	Channel channel = readChannel(parser);
            	if(channel != null ){
            		channels.add(channel);
            	}else{
            		skip(parser);
            	}
                
            }
        }
        return channels;
	}

	
	
	public Channel readChannel(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Parsed dates fall at midnight of that day in the default time zone, which matters for
		// the comparison below.
		SimpleDateFormat formatterDate = new SimpleDateFormat(DAY_FORMAT, Locale.getDefault());
		Channel channel = null;
		// A missing or non-numeric platform attribute throws NumberFormatException, which ends the
		// whole parse.
		Integer platform = Integer.valueOf(parser.getAttributeValue(null, CHANNEL_PLATFORM_TAG));
		
		String activation = parser.getAttributeValue(null, CHANNEL_ACTIVATION_TAG);
		Date activationDate = null;
		if(activation!=null && !activation.equalsIgnoreCase("")){
			try{
				// An unparseable date is logged and treated as absent, so it does not restrict the
				// channel.
				activationDate = formatterDate.parse(activation);
			}catch(ParseException e){
				Log.e("CHANNELSPARSER","Error in readChannel - read activationDate: " +e.getMessage());
				activationDate = null;
			}
		}
		
		String desactivation = parser.getAttributeValue(null, CHANNEL_DESACTIVATION_TAG);
		Date desactivationDate = null;
		if(desactivation!=null && !desactivation.equalsIgnoreCase("")){
			try{
				// Same rule as activation: a bad value is logged and ignored.
				desactivationDate = formatterDate.parse(desactivation);
			}catch(ParseException e){
				Log.e("CHANNELSPARSER","Error in readChannel - read desactivationDate: " +e.getMessage());
				desactivationDate = null;
			}
		}
		
		Date currentDate = new Date();
		// Both comparisons are strict. A channel whose activation date is today is shown, since
		// now is after that day's midnight. One whose desactivation date is today is already
		// hidden. Platform 7 fails whatever the dates; platform 8 with neither date passes.
		if( platform>=MIN_PLATFORM_MOVIL &&
				(activationDate == null || activationDate.before(currentDate)) &&
				(desactivationDate == null || desactivationDate.after(currentDate)) ){

			channel = new Channel();
			channel.setPlatform((platform));
			//Los atributos deben leerse antes de avanzar el parser
			String channelId = parser.getAttributeValue(null, CHANNEL_ID_TAG);
			// An empty or missing id leaves the channel's id unset.
			if(channelId!=null && !channelId.equalsIgnoreCase("")){
				channel.setId(Integer.valueOf(parser.getAttributeValue(null, CHANNEL_ID_TAG)));
			}
			// The raw strings are stored even when they failed to parse.
			channel.setActivation(activation);
			channel.setDesactivation(desactivation);
			
			
			// Each branch below leaves the parser on the child's end tag, so the next END_TAG this
			// loop sees is the channel's own; text between children is passed over.
			while(parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				
				// Names are matched exactly and case-sensitively, including the capitalised
				// Personajes and IdTematicas.
				if(name!= null && name.equals(CHANNEL_NAME_TAG)){
					channel.setName(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_TITLE_TAG)){
		        	channel.setTitle(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_DESCRIPTION_TAG)){
		        	channel.setDescription(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_ICON_TAG)){
		        	channel.setIcon(readText(parser));
				}else if(name!= null && name.equals(CHANNEL_EICON_TAG)){
		        	channel.setEicon(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_IPHONEICON_TAG)){
		        	channel.setIphoneIcon(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_URL_TAG)){
		           	channel.setUrl(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_ALT_URL_TAG)){
		        	channel.setAltUrl(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_OAS_KEYWORD_TAG)){
		        	channel.setOasKeyword(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_KEYWORD_TAG)){
		        	channel.setKeyword(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_ID_TEMATICA_TAG)){
		        	channel.setIdTematica(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_URL_TO_LISTEN_TAG)){
		        	channel.setUrlToListen(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_URL_EXT_TAG)){
		        	channel.setUrlExt(readText(parser));
		        }else if(name!= null && name.equals(CHANNEL_CHARACTERS_TAG)){
		        	channel.setCharacters(readText(parser));
		        }else{
		        	skip(parser);
				}
			}
		}
		return channel;
	}
		
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // CDATA markers appearing literally around the whole text are removed before trimming.
            if (result.startsWith("<![CDATA[") && result.endsWith("]]>"))
                result = result.replace("<![CDATA[", "").replace("]]>", "");

            // Leaves the parser on the element's end tag, whether or not the element had text.
            parser.nextTag();
        }
        return result.trim();
    }
	
	
	private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        Boolean result = false;
        if (parser.next() == XmlPullParser.TEXT) {
            // Only newlines and tabs are removed before comparing; any value other than "true" in
            // any case gives false.
            String booleanString = parser.getText().replace("\n", "").replace("\t", "");
            if (booleanString.equalsIgnoreCase("true"))
            	result = true;

            parser.nextTag();
        }
        return result;
    }
	
	
	private int readInteger(XmlPullParser parser) throws IOException, XmlPullParserException {
        int result = 0;
        if (parser.next() == XmlPullParser.TEXT) {
            String integerString = parser.getText().replace("\n", "").replace("\t", "");
            try{
            	// A value that fails to parse gives 0.
            	result =  Integer.parseInt(integerString);
            }catch(Exception e){
            	
            }

            parser.nextTag();
        }
        return result;
    }
	
	
	
	/**
	 * Salta el elemento actual junto con sus hijos
	 * @param parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Callers must be on a start tag; readChannels calls this while still on the start tag of
        // a filtered channel.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Stops on the end tag that matches the current start tag, after consuming every nested
        // element.
        int depth =1;
        while(depth!=0){
            switch(parser.next()){
                case XmlPullParser.START_TAG:
                    depth ++;
                    break;
                case XmlPullParser.END_TAG:
                    depth --;
                    break;
            }
        }
    }
}
