/*
 * Parses a channel's item list from XML into ChannelItem objects. parseChannel positions a pull
 * parser on the root element, looks for a files element and hands the parser to readChannelItems.
 * readChannelItems builds one ChannelItem per file element, taking every value from that element's
 * attributes. Unwanted elements are stepped over with skip, which consumes a whole subtree, and
 * the input stream is closed whether parsing returns or throws. readText, readBoolean and
 * readInteger read an element's text content and leave the parser on that element's end tag.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.channel.ChannelItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChannelDetailParser {

	private static final String PLAYLIST_TAG = "files";
	private static final String CHANNEL_ITEM_TAG = "file";
	private static final String CHANNEL_ITEM_ID_TAG = "id";
	private static final String CHANNEL_ITEM_CUE_TITLE_TAG = "cue_title";
	private static final String CHANNEL_ITEM_ARTIST_NAME_TAG = "track_artist_name";
	private static final String CHANNEL_ITEM_MEDIA_IPHONE_URL_TAG = "media_iphone_url";
	private static final String CHANNEL_ITEM_MEDIA_YOUTUBE_URL_TAG = "media_youtube_url";
	private static final String CHANNEL_ITEM_MEDIA_URL_TAG = "media_url";
	private static final String CHANNEL_ITEM_MEDIA_URL2_TAG = "media_url2";
	private static final String CHANNEL_ITEM_DESCRIPTION_TAG = "description";
	private static final String CHANNEL_COVER_URL_TAG = "cover_url";


	
	
	/**
	 * Parsea la lista de elementos de un canal y cierra el stream
	 * @param in
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<ChannelItem> parseChannel(InputStream in) throws XmlPullParserException, IOException {
        
		try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves onto the root start tag, so the loop below only looks for a files tag among
            // the root's descendants.
            parser.nextTag();
           
            // Returned as is, empty, when no files element is found.
            ArrayList<ChannelItem> channelPlayList = new ArrayList<ChannelItem>();
            while(parser.next()!=XmlPullParser.END_DOCUMENT) {
            	if (parser.getEventType() != XmlPullParser.START_TAG) {
            		continue;
            	}
                String name = parser.getName();
                if(name!= null && name.equals(PLAYLIST_TAG)){
                	channelPlayList = readChannelItems(parser);
                }else{
                	skip(parser);
                }
            }  
            return channelPlayList;
            
        } finally {
            in.close();
        }
		
    }

	private ArrayList<ChannelItem> readChannelItems(XmlPullParser parser) throws XmlPullParserException, IOException {
		ArrayList<ChannelItem> channelItems = new ArrayList<ChannelItem>();
        // Runs until the end of the document rather than the files end tag, so file elements met
        // anywhere after the files start tag are collected too.
        while(parser.next()!=XmlPullParser.END_DOCUMENT) {
        	if (parser.getEventType() != XmlPullParser.START_TAG) {
        		continue;
        	}
            String name = parser.getName();
            // readChannelItem only reads attributes and does not advance, so any child of a file
            // element is visited by this loop afterwards and skipped.
            if(name!= null && name.equals(CHANNEL_ITEM_TAG)){
            	channelItems.add(readChannelItem(parser));
            }else{
            	skip(parser);
            }
        }
        
        return channelItems;
	}

	
	
	private ChannelItem readChannelItem(XmlPullParser parser) {
		
		ChannelItem channelItem = new ChannelItem();
		// Integer.valueOf throws NumberFormatException on a missing or non-numeric id, which
		// escapes parseChannel after the stream is closed.
		channelItem.setId(Integer.valueOf(parser.getAttributeValue(null, CHANNEL_ITEM_ID_TAG)));

		/*
		 * Se descarta del titulo todo lo que sigue al primer '['
		 */
		String cueTitle = parser.getAttributeValue(null, CHANNEL_ITEM_CUE_TITLE_TAG);
		// For example, "Intro [Live]" becomes "Intro " with its trailing space kept, because the
		// result is not trimmed.
		if(cueTitle.contains("[")){
			int bracketIndex = cueTitle.indexOf("[");
			cueTitle = cueTitle.substring(0,bracketIndex);
		}
		channelItem.setCueTitle(cueTitle);
		
		channelItem.setTrackArtistName(parser.getAttributeValue(null, CHANNEL_ITEM_ARTIST_NAME_TAG));
		channelItem.setMediaIphoneUrl(parser.getAttributeValue(null, CHANNEL_ITEM_MEDIA_IPHONE_URL_TAG));
		channelItem.setMediaYoutubeUrl(parser.getAttributeValue(null, CHANNEL_ITEM_MEDIA_YOUTUBE_URL_TAG));
		channelItem.setMediaUrl(parser.getAttributeValue(null, CHANNEL_ITEM_MEDIA_URL_TAG));
		channelItem.setMediaUrl2(parser.getAttributeValue(null, CHANNEL_ITEM_MEDIA_URL2_TAG));
		channelItem.setDescription(parser.getAttributeValue(null, CHANNEL_ITEM_DESCRIPTION_TAG));
		channelItem.setCoverUrl(parser.getAttributeValue(null, CHANNEL_COVER_URL_TAG));
		
		return channelItem; 
		
	}

	
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            // Literal CDATA markers are stripped only when they wrap the whole text, e.g.
            // "<![CDATA[abc]]>" gives "abc".
            if (result.startsWith("<![CDATA[") && result.endsWith("]]>"))
                result = result.replace("<![CDATA[", "").replace("]]>", "");

            // Moves onto the element's end tag; when the element has no text, next() above already
            // landed there, so either way the parser ends on the end tag.
            parser.nextTag();
        }
        return result.trim();
    }
	
	
	private Boolean readBoolean(XmlPullParser parser) throws IOException, XmlPullParserException {
        Boolean result = false;
        if (parser.next() == XmlPullParser.TEXT) {
            // Only newlines and tabs are removed, so surrounding spaces make the comparison fail
            // and the result false.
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
            	// Text that does not parse, including a number with spaces around it, leaves the
            	// result at 0.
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
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            // Depth counting starts from an open element, so the parser must be on a start tag.
            throw new IllegalStateException();
        }
        // Counts open elements from the current one; for <a><b/></a> the depth goes 1, 2, 1, 0 and
        // the loop stops on a's end tag.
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
