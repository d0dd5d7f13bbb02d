/*
 * Downloads a JSON list of events from a URL on a background thread and hands the result to a
 * listener on the main thread. execute passes the URL to doInBackground, which checks
 * connectivity, fetches the body through RequestHandler and parses it with the inner parser.
 * onPostExecute then calls the success callback with the list, or the failure callback when the
 * result is null. Being offline, a non-200 response and any error all end as null. A response
 * without Events gives an empty list and counts as a success.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.scribbleLive.ScribbleLiveEvent;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ScribbleLiveEventsReader extends AsyncTask<String, Void, ArrayList<ScribbleLiveEvent>> {

	Context appContext;
	ScribbleLiveEventsReaderListener listener;
	
	public interface ScribbleLiveEventsReaderListener {
		public void onSuccessfulExecuteScribbleLiveEventsReader(ArrayList<ScribbleLiveEvent> events);
		public void onFailureExecuteScribbleLiveEventsReader();
	}
	
	public ScribbleLiveEventsReader(ScribbleLiveEventsReaderListener listener, Context ctx) {
		
		this.listener = listener;
		this.appContext = ctx;
	}
	
	/**
	 * Only the first URL argument is used; when online, executing with no argument throws inside
	 * the try and ends as a failure.
	 */
	@Override
	protected ArrayList<ScribbleLiveEvent> doInBackground(String... url) {
        try {
        	
        	if (Reachability.isOnline(appContext)) {
	       		return downloadFeedAtUrl(url[0]);
	       		
        	} else {
        		return null;
        	}
            
        } catch (Exception e) {
        	return null;
        }
	}
	
	/**
	 * Runs on the main thread, so the listener callbacks may update the UI.
	 */
	@Override
    protected void onPostExecute(ArrayList<ScribbleLiveEvent> result) {
		
		if (result != null) {
			this.listener.onSuccessfulExecuteScribbleLiveEventsReader(result);
			
		} else {
			this.listener.onFailureExecuteScribbleLiveEventsReader();
		}
    }
	
	private ArrayList<ScribbleLiveEvent> downloadFeedAtUrl(String urlFeed) throws IOException, Exception {

        InputStream inputStream = null;

        try {
            
        	// A null connection or any status other than 200 makes the method return null.
        	HttpURLConnection connection = RequestHandler.getConnection(urlFeed);
        	
        	if (connection == null) {
        		return null;
        	}
        	if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

        		inputStream = new BufferedInputStream(connection.getInputStream());
        		String stringResponse = StringUtils.convertStreamToString(inputStream);
        		
        		// here Parser
        		ScribbleLiveEventsReaderParser scribbleLiveEventsParser = new ScribbleLiveEventsReaderParser();
        		return scribbleLiveEventsParser.parse(stringResponse);
        	}

        } catch (Exception e) {
            // Exceptions are printed and swallowed here, so doInBackground sees them only as a
            // null result.
            e.printStackTrace();
        } 
        finally {
            
        	if (inputStream != null) {
                inputStream.close();
            }
        }
        return null;
    }
	
	private class ScribbleLiveEventsReaderParser {
		
		/**
		 * The response must be a JSON object. A non-object body, an Events value that is not an
		 * array, or an element that is not an object throws JSONException, and that turns the
		 * whole download into a failure. Each field is set only when present and not null, so
		 * missing fields keep the event's defaults; getString turns a numeric Id such as 123 into
		 * "123".
		 */
		public ArrayList<ScribbleLiveEvent> parse(String stringResponse) throws JSONException {

			JSONTokener jsonTokener = new JSONTokener(stringResponse);
			JSONObject jsonObject = new JSONObject(jsonTokener);

			ArrayList<ScribbleLiveEvent> responseEvents = new ArrayList<ScribbleLiveEvent>();
			
		    if (jsonObject.has("Events") && !jsonObject.isNull("Events")){
		    	
		    	JSONArray arrayEvents = jsonObject.getJSONArray("Events");
		    	int numEvents = arrayEvents.length();
		    	
		    	for (int i = 0; i < numEvents; i++) {
		    		
		    		JSONObject currentEvent = arrayEvents.getJSONObject(i);
		    		ScribbleLiveEvent event = new ScribbleLiveEvent();
		    		
		    		if (currentEvent.has("Id") && !currentEvent.isNull("Id")) {
		    			event.setId(currentEvent.getString("Id"));
		    		}
		    		if (currentEvent.has("Title") && !currentEvent.isNull("Title")) {
		    			event.setTitle(currentEvent.getString("Title"));
		    		}
		    		if (currentEvent.has("Description") && !currentEvent.isNull("Description")) {
		    			event.setDescription(currentEvent.getString("Description"));
		    		}
		    		if (currentEvent.has("isLive") && !currentEvent.isNull("isLive")) {
		    			event.setLive(currentEvent.getBoolean("isLive"));
		    		}		    		
		    		if (currentEvent.has("isDeleted") && !currentEvent.isNull("isDeleted")) {
		    			event.setDeleted(currentEvent.getBoolean("isDeleted"));
		    		}
		    		if (currentEvent.has("isCommenting") && !currentEvent.isNull("isCommenting")) {
		    			event.setCommenting(currentEvent.getBoolean("isCommenting"));
		    		}
		    		if (currentEvent.has("NumPosts") && !currentEvent.isNull("NumPosts")) {
		    			event.setNumPosts(currentEvent.getInt("NumPosts"));
		    		}
		    		
		    		responseEvents.add(event);
		    	}
				    
		    }
			return responseEvents;
			
		}

	}
}
