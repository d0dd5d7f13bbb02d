/*
 * Reads a now-playing XML document from a stream into one NowPlayingTrack. parse sets up a pull
 * parser with namespace processing off, moves to the root and hands off to readNowPlayingTruck.
 * That method checks for a stwcue root, then descends through cuepoint, attributes and each
 * attribute element. Each attribute's text goes to the NowPlayingTrack setter chosen by its name
 * attribute, and elements off that path are passed to XMLUtils.skip. The input stream is closed on
 * every exit from parse.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.utils.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * Parser for the NowPlayingTrack data.
 * 
 */
public class NowPlayingTrackParser {

	/**
	 * Passing null as the namespace to require means only the event type and the name are checked.
	 */
	private static final String ns = null;
	
	private static final String STWCUE_TAG = "stwcue";
	private static final String CUEPOINT_TAG = "cuepoint";
	private static final String ATTRIBUTES_TAG = "attributes";
	private static final String ATTRIBUTE_TAG = "attribute";
	
	/* Attributes */

	private static final String NAME_TAG = "name";
	
	/**
	 * These are values of the name attribute on attribute elements, not element names, and they
	 * are compared ignoring case.
	 */
	private static final String CUE_TITLE_TAG = "cue_title";
	private static final String CUE_TIME_START = "cue_time_start";

	private static final String TRACK_ALBUM_NAME = "track_album_name";
	
	private static final String TRACK_ARTIST_NAME = "track_artist_name";
	
	private static final String TRACK_COVER_URL = "track_cover_url";
	
	private static final String TRACK_ID = "track_id";

	/**
	 * 
	 * @param xml
	 * @return {@link NowPlayingTrack}
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public NowPlayingTrack parse(InputStream xml) throws XmlPullParserException, IOException{
		
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser work out the encoding from the stream itself.
			parser.setInput(xml, null);
			// Moves to the first start tag, the root, so the require check in readNowPlayingTruck
			// is made against it.
			parser.nextTag();
				
			final NowPlayingTrack nowPlayingTrack = readNowPlayingTruck(parser);
			
			return nowPlayingTrack;
		
		} finally {
			// Runs on success and on any exception, so the caller's stream is closed either way.
			xml.close();
		}		
	}
	
	/** 
	 * read and parse all the now playing tag
	 * 
	 * @param parser
	 * @return {@link NowPlayingTrack}
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private NowPlayingTrack readNowPlayingTruck(XmlPullParser parser) throws XmlPullParserException, IOException {
				

		System.out.println("*** parsing now playing track ***");
	
		String tag = null;
		
		NowPlayingTrack nowPlayingTrack = new NowPlayingTrack();
		
		// Throws XmlPullParserException if the root is not stwcue, so other documents fail before
		// any field is set.
		parser.require(XmlPullParser.START_TAG, ns, STWCUE_TAG);
	    
		// Only start tags matter here; text, end tags and other events fall through to the
		// continue below.
		while(parser.next() != XmlPullParser.END_DOCUMENT) {
			
	    	if(parser.getEventType() != XmlPullParser.START_TAG) {
	    		continue;
	    	}
	    	
	    	tag = parser.getName();
	    	if(tag == null) {
	    		continue;
	    	}
	    	
	    	if(tag.equals(CUEPOINT_TAG)) {
	    		
	    		
	    		parser.require(XmlPullParser.START_TAG, ns, CUEPOINT_TAG);

	    		// This loop and the one inside it run to END_DOCUMENT, not to their parent's end
	    		// tag, so once inside attributes, attribute elements anywhere later in the
	    		// document are read as well.
	    		while(parser.next() != XmlPullParser.END_DOCUMENT) {
	    			
	    			if(parser.getEventType() != XmlPullParser.START_TAG) {
	    	    		continue;
	    	    	}
	    			
	    			tag = parser.getName();
	    	    	if(tag == null) {
	    	    		continue;
	    	    	}
	    	    	
	    			if(tag.equals(ATTRIBUTES_TAG)) {
	    				
	    				parser.require(XmlPullParser.START_TAG, ns, ATTRIBUTES_TAG);

	    				while(parser.next() != XmlPullParser.END_DOCUMENT) {
	    	    			
	    	    			if(parser.getEventType() != XmlPullParser.START_TAG) {
	    	    	    		continue;
	    	    	    	}
	    	    			
	    	    			tag = parser.getName();
	    	    	    	if(tag == null) {
	    	    	    		continue;
	    	    	    	}
	    	    			
	    	    			if(tag.equals(ATTRIBUTE_TAG)) {
	    	    				
	    	    				
	    	    				// The name attribute has to be read while the parser still sits on
	    	    				// the start tag, because readText then moves the parser through
	    	    				// the element's text.
	    	    				String nameAtr = parser.getAttributeValue(null, NAME_TAG);
	    	    				String value = XMLUtils.readText(parser);
	    	    				
	    	    				if(nameAtr.equalsIgnoreCase(CUE_TITLE_TAG)) {
	    	    					nowPlayingTrack.setCueTitle(value);
	    	    				} else if(nameAtr.equalsIgnoreCase(CUE_TIME_START)) {
	    	    					// The value is whole seconds since the epoch: 90 becomes 90000
	    	    					// ms, a Date 90 seconds after it. A non-numeric value makes
	    	    					// Long.parseLong throw NumberFormatException, which parse does
	    	    					// not catch.
	    	    					long seconds = Long.parseLong(value);
	    	    					long miliseconds = seconds * 1000;
	    	    					nowPlayingTrack.setCueTimeStart(new Date(miliseconds));
	    	    				} else if(nameAtr.equalsIgnoreCase(TRACK_ALBUM_NAME)) {
	    	    					nowPlayingTrack.setTrackAlbumName(value);
	    	    				} else if(nameAtr.equalsIgnoreCase(TRACK_ARTIST_NAME)) {
	    	    					nowPlayingTrack.setTrackArtistName(value);
	    	    				} else if(nameAtr.equalsIgnoreCase(TRACK_COVER_URL)) {
	    	    					nowPlayingTrack.setTrackCoverUrl(value);
	    	    				} else if(nameAtr.equalsIgnoreCase(TRACK_ID)) {
	    	    					nowPlayingTrack.setTrackId(value);
	    	    				}
	    	    				
	    	    			}else {
	    	    				XMLUtils.skip(parser);
	    	    			}
	    	    			
	    	    		} //end while
	    	    		
	    	    		// Reached when the document ends inside the attributes loop; the track is
	    	    		// returned with whichever fields were found.
	    	    		return nowPlayingTrack;
	    				
	    			} else {
	    				XMLUtils.skip(parser);
	    			}
	    			
	    		} //end while
	    		
	    		
	    	} else {
	    		XMLUtils.skip(parser);
	    	}
	    	
	    } //end while
			    	    
	    // Reached when no attributes element turns up, so this method sets none of the track's
	    // fields.
	    return nowPlayingTrack;
	}
}
