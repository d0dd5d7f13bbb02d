/*
 * Reads an RSS podcast feed into a list of PodcastDetail, one for each item element. parse builds
 * a pull parser with namespace processing off, so prefixed names such as itunes:summary arrive as
 * plain tag names. It then calls readPodcasts, which checks for an rss root and walks the children
 * of channel. Each item goes to readItem, while the channel's own title is stored on the
 * PodcastDAO instance rather than in the list. readItem fills one PodcastDetail, normalising
 * titles, media type, publication dates and durations, and returns null if the XML or the stream
 * fails.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.dao.reader.PodcastDAO;
import com.valdavio.replicapp.utils.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * parser class for PodcastDetail RSS file.
 * 
 *
 */
public class PodcastDetailParser {
	
	/**
	 * A null namespace makes require check only the event type and the name.
	 */
	private static final String ns = null;
	
	private static final String RSS_TAG = "rss";
	private static final String CHANNEL_TAG = "channel";
	
	private static final String ITEM_TAG = "item";
	private static final String TITLE_TAG = "title";
	private static final String ENCLOSURE_TAG = "enclosure";
	private static final String URL_TAG = "url";
	private static final String GUID_TAG = "guid";
	/**
	 * This only matches because namespace processing is off in parse; with it on, the parser would
	 * report the name without the itunes prefix.
	 */
	private static final String ITUNES_SUMMARY_TAG = "itunes:summary";
	private static final String ITUNES_SUBTITLE_TAG = "itunes:subtitle";
	private static final String PUBDATE_TAG = "pubDate";
	private static final String ITUNES_DURATION_TAG = "itunes:duration";
	
	private static final String PROGRAM_TITLE_TAG = "title";
	
	/**
	 * 
	 * @param xml
	 * @return List of {@link PodcastDetail}
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ArrayList<PodcastDetail> parse(InputStream xml) throws XmlPullParserException, IOException{
		
		try {
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser detect the encoding from the stream.
			parser.setInput(xml, null);
			// Moves to the root start tag so the rss check in readPodcasts applies to it.
			parser.nextTag();
				
			final ArrayList<PodcastDetail> podcast = readPodcasts(parser);
			
			
			
			return podcast;
		
		} finally {
			// Closes the caller's stream on both success and failure.
			xml.close();
		}
		
	}
	
	/**
	 * Read and parse all podcast items.
	 * 
	 * @param parser
	 * @return list of {@link PodcastDetail}
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private ArrayList<PodcastDetail> readPodcasts(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		String tag = null;
		
		final ArrayList<PodcastDetail> podcastDetails = new ArrayList<PodcastDetail>();
		
		// Throws XmlPullParserException unless the root is rss.
		parser.require(XmlPullParser.START_TAG, ns, RSS_TAG);		

		while(parser.next() != XmlPullParser.END_DOCUMENT) {
			
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			tag = parser.getName();
			if(tag == null) {
				continue;
			}
						
			if(tag.equals(CHANNEL_TAG)) {

				
				// Stops at the first END_TAG at this depth, the channel's own. This relies on
				// every branch below consuming its child element through to that child's end tag.
				while(parser.next() != XmlPullParser.END_TAG) {
					
					if(parser.getEventType() != XmlPullParser.START_TAG) {
			    		continue;
			    	}
					
					tag = parser.getName();
					if(tag == null) {
			    		continue;
			    	}
					
					if(tag.equals(ITEM_TAG)) {
						
						// readItem returns null on XML or I/O failure, and that entry is left out.
						final PodcastDetail podcastDetail = readItem(parser);
						
						if (podcastDetail != null) podcastDetails.add(podcastDetail);
					
					} else if(tag != null && tag.equals(TITLE_TAG)) {
						
						
						// A title directly inside channel, not inside an item, is the program
						// title. It goes to the instance returned by PodcastDAO.getInstance, so
						// callers read it there rather than from the returned list.
						String progTitle = XMLUtils.readGenericContentText(parser, TITLE_TAG);
						
						if(progTitle != null) {
							PodcastDAO.getInstance(null).setCurrentProgTitle(progTitle);
						}
						
					} else {
						XMLUtils.skip(parser);
					}								
				}
				
			} else { 
				XMLUtils.skip(parser);
			}
								
		}
		 
		return podcastDetails;
	}
	
	/**
	 * Read and parse a podcast item.
	 * 
	 * @param parser
	 * @return {@link PodcastDetail}
	 */
	private PodcastDetail readItem(XmlPullParser parser) {

		// Built before parsing so fields are set as children arrive; a child that is absent leaves
		// its field unset.
		PodcastDetail podcastDetail = new PodcastDetail();

		try {
								
			String tag = null;

			// Ends at the item's own end tag, which leaves the parser where the channel loop
			// expects it.
			while(parser.next() != XmlPullParser.END_TAG) {
				
				if(parser.getEventType() != XmlPullParser.START_TAG) {
		    		continue;
		    	}
				
				tag = parser.getName();
				if(tag == null) {
		    		continue;
		    	}
				
				if(tag != null && tag.equals(TITLE_TAG)) {
					
					String title = XMLUtils.readGenericContentText(parser, TITLE_TAG);
					// Line breaks are removed rather than replaced with spaces, then the ends are
					// trimmed: "\n  Part\nTwo \r\n" becomes "PartTwo".
					title = title.replace("\n", "");
					title = title.replace("\r", "");									
					title = title.trim();
					
					podcastDetail.setTitle(title);
					
				} else if (tag != null && tag.equals(ENCLOSURE_TAG)) {
					
					
					// Records url and maps type to audio or video, with audio as the default. The
					// attributes are read in any order.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						
						final String nameAtr = parser.getAttributeName(i);
						
						// Attribute names are compared ignoring case, so URL or Type match as
						// well.
						if(!nameAtr.equalsIgnoreCase("type")) {
							
							if(nameAtr.equalsIgnoreCase(URL_TAG)) {
								final String podcastTypeUrl = parser.getAttributeValue(i);
								podcastDetail.setUrl(podcastTypeUrl);
							}
							
						} else {
						
							final String podcastType = parser.getAttributeValue(i);
							
							// contains is case-sensitive and matches anywhere in the value, so
							// "video/mp4" gives video, but "Video/MP4" gives audio.
							if(podcastType.contains("audio")) {
								podcastDetail.setType("audio");
							} else if(podcastType.contains("video")) {
								podcastDetail.setType("video");
							}else {
								podcastDetail.setType("audio");
							}
							
							continue;
						}
					}
					
				
					// All of the enclosure's data sits in attributes on the start tag, so after
					// reading them the element is handed to XMLUtils.skip to move on.
					XMLUtils.skip(parser);
					
				} else if (tag != null && tag.equals(GUID_TAG)) {
					
					final String guid = XMLUtils.readGenericContentText(parser, GUID_TAG);
					podcastDetail.setGuid(guid);
										
				} else if (tag != null && tag.equals(ITUNES_SUMMARY_TAG)) {
					
					String iTunesSummary = XMLUtils.readGenericContentText(parser, ITUNES_SUMMARY_TAG);
					iTunesSummary = iTunesSummary.replace("\n", "");
					iTunesSummary = iTunesSummary.replace("\r", "");
					iTunesSummary = iTunesSummary.trim();
					
					podcastDetail.setiTunesSummary(iTunesSummary);
					
				} else if (tag != null && tag.equals(ITUNES_SUBTITLE_TAG)) {
					
					String iTunesSubtitle = XMLUtils.readGenericContentText(parser, ITUNES_SUBTITLE_TAG);
					iTunesSubtitle = iTunesSubtitle.replace("\n", "");
					iTunesSubtitle = iTunesSubtitle.replace("\r", "");	
					iTunesSubtitle = iTunesSubtitle.trim();
					
					podcastDetail.setiTunesSubtitle(iTunesSubtitle);
					
				} else if (tag != null && tag.equals(PUBDATE_TAG)) {
					
					// Declared outside the try so the fallback parses in the catch blocks can
					// retry the same text.
					String dateStr = "";
					
					try {
						
						// If this read throws, the exception is not a ParseException, so it leaves
						// through the outer catches and the whole item becomes null.
						dateStr = XMLUtils.readGenericContentText(parser, PUBDATE_TAG);
						
						if(dateStr != null && !dateStr.equalsIgnoreCase("")) {
							// First try: the full form with English day and month names and a
							// numeric zone.
							final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
							final Date pubDate = sdf.parse(dateStr);
							podcastDetail.setPubDate(pubDate);
						}

					}  catch (ParseException e2) {

						try {
							// Second try: the date part only, with day and month names read
							// through a Spanish locale; any time of day is not read.
							final SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, dd MMM yyyy", new Locale("es-ES"));
							final Date pubDate = sdf2.parse(dateStr);
							podcastDetail.setPubDate(pubDate);
						} catch (ParseException e3) {

							if(dateStr != null) {
								try {
									final SimpleDateFormat sdf4 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
									// Third try cuts the last six characters, the length of a zone
									// such as " +0100", and parses the rest without a zone, so the
									// time is taken in the formatter's default time zone. If this
									// also fails, the date stays unset.
									dateStr = dateStr.substring(0, dateStr.length()-6);
									final Date pubDate = sdf4.parse(dateStr);
									podcastDetail.setPubDate(pubDate);
								} catch (ParseException e4) {
								}								
							}
						}

					}
										
				} else if (tag != null && tag.equals(ITUNES_DURATION_TAG)) {
					
					String itunesDuration = XMLUtils.readGenericContentText(parser, ITUNES_DURATION_TAG);
					// A comma and everything after it are dropped before splitting, so "12:30,5"
					// becomes "12:30".
					final int indexToRemove = itunesDuration.indexOf(",");
						
					if(indexToRemove != -1) {
						itunesDuration = itunesDuration.substring(0, indexToRemove);
					}
											
					final String itunesChunks[] = itunesDuration.split(":");
						
					// Two parts are minutes and seconds: "45:30" gives 45*60+30 = 2730.
					if(itunesChunks.length == 2) {
						// A non-numeric part makes Integer.valueOf throw NumberFormatException,
						// which passes out of readItem because only XML and I/O exceptions are
						// caught here.
						final int minutes = Integer.valueOf(itunesChunks[0]);
						final int seconds = Integer.valueOf(itunesChunks[1]);
						
						final int total_seconds = (minutes * 60) + seconds;
						itunesDuration = String.valueOf(total_seconds);

					} else if(itunesChunks.length == 3) {
						
						final int hours = Integer.valueOf(itunesChunks[0]);
						final int minutes = Integer.valueOf(itunesChunks[1]);
						final int seconds = Integer.valueOf(itunesChunks[2]);
						
						// Three parts are hours, minutes and seconds: "1:02:03" gives 3600+120+3 =
						// 3723. Any other count, such as a plain "1234", is stored as written.
						final int total_seconds = (hours * 60 * 60) + (minutes * 60) + seconds;
						itunesDuration = String.valueOf(total_seconds);
					}
					
					podcastDetail.setiTunesDuration(itunesDuration);
					
				} else {
					
					XMLUtils.skip(parser);

				}
			}

		} catch (XmlPullParserException e) {
			// On an XML or read error the partly filled item is discarded and null is returned.
			podcastDetail = null;
			if(null != e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			podcastDetail = null;
			if(null != e) {
				e.printStackTrace();
			}
		}
		
		return podcastDetail;
	}
}
