/*
 * Downloads a JSON feed of posts in the background and hands the resulting list of
 * ScribbleLiveEventItem objects to a listener on the UI thread. doInBackground checks
 * connectivity, then downloadFeedAtUrl fetches the first URL argument and passes the body to the
 * inner parser, which turns each entry of the "Posts" array into one item. Any failure along that
 * path, whether offline, a non-200 response or malformed JSON, ends as a null result.
 * onPostExecute turns that null into the failure callback and any list, even an empty one, into
 * the success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.scribbleLive.ScribbleLiveEventItem;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScribbleLiveWallItemReader extends AsyncTask<String, Void, ArrayList<ScribbleLiveEventItem>>  {
	
	/**
	 * Receives exactly one of the two callbacks per execution; it is called without a null check,
	 * so it must be set.
	 */
	ScribbleLiveWallItemReaderListener listener;
	/**
	 * Used only for the connectivity check before downloading.
	 */
	Context appContext;

	public ScribbleLiveWallItemReader(ScribbleLiveWallItemReaderListener aListener, Context context) {
		listener = aListener;
		appContext = context;
	}
	
	@Override
	protected ArrayList<ScribbleLiveEventItem> doInBackground(String... params) {
		// Stays null unless a download completes, and null is what onPostExecute reports as
		// failure.
		ArrayList<ScribbleLiveEventItem> arrayScribbleLiveEventItem = null;
		try {
			// When offline, no request is made and the listener gets the failure callback.
			if (Reachability.isOnline(appContext)) {
				// Only the first argument is used as the feed URL; calling execute with no
				// arguments throws here, and the catch below turns that into a null result.
				arrayScribbleLiveEventItem = this.downloadFeedAtUrl(params[0]);
			}
		} catch (Exception e) {
			// Si salta una exception, se devolvera un null.
		}
		return arrayScribbleLiveEventItem;
	}
	
	@Override
	protected void onPostExecute(ArrayList<ScribbleLiveEventItem> result) {
		// An empty list, for example a feed without "Posts", still counts as success.
		if (result != null) {
			listener.onSuccessfulExecuteScribbleLiveWallItemReader(result);
		} else {
			listener.onFailureExecuteScribbleLiveWallItemReader();
		}
    }

	/**
	 * Catches every exception from connecting, reading and parsing, prints it and returns null, so
	 * a malformed body ends up as the failure callback; only the close in the finally block can
	 * throw out of here.
	 */
	private ArrayList<ScribbleLiveEventItem> downloadFeedAtUrl(String url) throws IOException, Exception {
    	InputStream stream = null;
    	ArrayList<ScribbleLiveEventItem> arrayScribbleLiveEventItem = null;
    	try {
    		// A null connection or any status other than 200 leaves the result null without
    		// reading the body.
    		HttpURLConnection urlConnection = RequestHandler.getConnection(url);
    		if (urlConnection != null) {
    			if (urlConnection.getResponseCode() == 200){
		            stream = new BufferedInputStream(urlConnection.getInputStream());
		            // The whole body is read into memory before parsing starts.
		            String content = StringUtils.convertStreamToString(stream);
		            ScribbleLiveEventsItemReaderParser parser = new ScribbleLiveEventsItemReaderParser();
		            arrayScribbleLiveEventItem = parser.parse(content);
    			}
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		// The stream is only created after a 200 response, so it is null on every earlier
    		// exit.
    		if (stream != null) {
                stream.close();
            }
    	}
    	return arrayScribbleLiveEventItem;
    }
	
	/**
	 * Holds no state, so one instance per response is enough.
	 */
	private class ScribbleLiveEventsItemReaderParser {
		
		/**
		 * Throws JSONException if the body is not a JSON object, or if a field has the wrong
		 * shape, such as "Creator" not being an object; downloadFeedAtUrl turns that into a null
		 * result.
		 */
		public ArrayList<ScribbleLiveEventItem> parse(String body) throws JSONException {
			
			JSONTokener tokener = new JSONTokener(body);
			JSONObject scribbleLiveObject = new JSONObject(tokener);
			ArrayList<ScribbleLiveEventItem> responseEvents = new ArrayList<ScribbleLiveEventItem>();
			
			// A missing or null "Posts" gives an empty list, not an error.
			if (scribbleLiveObject.has("Posts") && !scribbleLiveObject.isNull("Posts")) {

				// Obtenemos el array de posts.
				JSONArray arrayEventsItem = scribbleLiveObject.getJSONArray("Posts");
				
				// Obtenemos todos sus hijos.
				int numEvents = arrayEventsItem.length();
				// Every post becomes one item, even if none of its fields are present, so the list
				// keeps the order of the array.
				for (int i = 0; i < numEvents; i++) {
					
					// Obtenemos el evento iesimo.
	                JSONObject currentEvent = arrayEventsItem.getJSONObject(i);
	                // Creamos una instancia del EventItem.
	                final ScribbleLiveEventItem eventItem = new ScribbleLiveEventItem();
	                
	                // Id.
	                if (currentEvent.has("Id") && !currentEvent.isNull("Id")) {
	                	eventItem.setId(currentEvent.getString("Id"));
	                }
	                
	                // Content.
	                if (currentEvent.has("Content") && !currentEvent.isNull("Content")) {
	                	eventItem.setContent(currentEvent.getString("Content"));
	                }
	                
	                // Creator.
	                if (currentEvent.has("Creator") && !currentEvent.isNull("Creator")) { 
	                	// Only Id, Name and Avatar are read from the creator, and each one stays
	                	// unset when it is missing or null.
	                	JSONObject creator = currentEvent.getJSONObject("Creator");
	                	if (creator.has("Id") && !creator.isNull("Id")) {
	                		eventItem.setCreatorId(creator.getString("Id"));
	                	}
	                	if (creator.has("Name") && !creator.isNull("Name")) {
	                		eventItem.setCreatorName(creator.getString("Name"));
	                	}
	                	if (creator.has("Avatar") && !creator.isNull("Avatar")) {
	                		eventItem.setCreatorAvatar(creator.getString("Avatar"));
	                	}
	                }
	                
	                // Type.
	                if (currentEvent.has("Type") && !currentEvent.isNull("Type")) {
	                	eventItem.setType(currentEvent.getString("Type"));
	                }
	                
	                // Created.
	                if (currentEvent.has("Created") && !currentEvent.isNull("Created")) {
	                	String dateFromJSON = currentEvent.getString("Created");
	                	
	                	// Takes the text between the first "(" and the last ")", drops everything
	                	// from "+" (or a non-leading "-") on, and reads the rest as milliseconds since the epoch. For
	                	// example, "/Date(1400000000000+0200)/" gives 1400000000000, and the
	                	// offset is not applied to the date.
	                	int indexLeft = dateFromJSON.indexOf("(") + 1;
	                	// lastIndexOf is used so that a ")" inside the value does not cut the text
	                	// short; without any ")" the index is -1, substring throws and the whole
	                	// parse fails.
	                	int indexRight = dateFromJSON.lastIndexOf(")");
	                	
	                	String timestampString = dateFromJSON.substring(indexLeft, indexRight);
	                	if (timestampString.contains("+")) {
		                	int indexOfTime = timestampString.indexOf("+");
		                	timestampString = timestampString.substring(0, indexOfTime);
	                	} else if (timestampString.lastIndexOf("-") > 0) {
		                	timestampString = timestampString.substring(0, timestampString.lastIndexOf("-"));
	                	}
	                	
	                	// An empty value such as "/Date()/" leaves the date unset; text that is
	                	// not a plain long makes Long.valueOf throw, which fails the whole feed.
	                	if (timestampString != null && timestampString.length() > 0) {
		                	long timestampDouble = Long.valueOf(timestampString);
		                	Date parsedDate = new Date(timestampDouble);
		                	eventItem.setCreatedDate(parsedDate);
	                	}
	                }
	                
	                // Media.
	                if (currentEvent.has("Media") && !currentEvent.isNull("Media")) {
	                	JSONArray mediaArray = currentEvent.getJSONArray("Media");
	                	// Only the first media entry is read; any further entries are ignored.
	                	if (mediaArray.length() > 0) {
		                	JSONObject mediaObject = mediaArray.getJSONObject(0);
		                	if (mediaObject.has("Url") && !mediaObject.isNull("Url")) {
		                		eventItem.setMediaURL(mediaObject.getString("Url"));
		                	}
	                	}
	                }
	                
	                // Lo anadimos al array.
	                responseEvents.add(eventItem);
				}
			}
			return responseEvents;
		}
	}
	
	/**
	 * AsyncTask calls onPostExecute on the main thread, so both methods run there.
	 */
	public interface ScribbleLiveWallItemReaderListener {
		public void onSuccessfulExecuteScribbleLiveWallItemReader(ArrayList<ScribbleLiveEventItem> arrayEventItem);
		public void onFailureExecuteScribbleLiveWallItemReader();
	}
}
