/*
 * Downloads a streaming playlist in the background and hands it to a listener when done.
 * doInBackground checks connectivity. downloadFeedAtUrl requires an HTTP 200 response, reads the
 * whole body into one string and gives that string to StreamingPlayListParser. Any failure,
 * including being offline, leaves the result null. onPostExecute maps null to the failure callback
 * and a playlist to the success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.player.StreamingPlayList;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncStreamingPlayListReader extends AsyncTask<String, Void, StreamingPlayList>{

	
		
	//Se utiliza para devolver el resultado de la lectura.
    public interface AsyncStreamingPlayListReaderListener {
    	/**
    	 * Runs on the UI thread and receives a playlist that is not null.
    	 */
    	public void onSuccessfulExecuteStreamingPlayListReader(StreamingPlayList streamingPlaylist);
        /**
         * Gets no detail, since offline, bad status and exceptions all end as the same null
         * result.
         */
        public void onFailureExecuteStreamingPlayListReader();
    }
	
    //Listener que recibe el resultado
    AsyncStreamingPlayListReaderListener listener;
    Context appContext;

    public AsyncStreamingPlayListReader(AsyncStreamingPlayListReaderListener listener, Context ctx) {
        this.listener = listener;
        appContext = ctx;
    }
    
    
	@Override
    protected StreamingPlayList doInBackground(String... urls) {
    	// Remains null when offline or when any exception is thrown, which onPostExecute reports
    	// as failure.
    	StreamingPlayList streamingPlaylist = null;
        try {
            if(Reachability.isOnline(appContext)) {
                // Only the first URL is used; an empty argument array throws and is swallowed by
                // the catch below.
                streamingPlaylist = downloadFeedAtUrl(urls[0]);
            }
        } catch (Exception e) {

        }
        
        return streamingPlaylist;
    }
	
	
    @Override
    protected void onPostExecute(StreamingPlayList streamingPlaylist) {
    	if(streamingPlaylist != null)
            this.listener.onSuccessfulExecuteStreamingPlayListReader(streamingPlaylist);
        else
            this.listener.onFailureExecuteStreamingPlayListReader();
    }
    
    
    
	/**
	 * Lectura/descarga de la lista de reproduccion en streaming
	 * @param feedUrl
	 * @return la lista leida, o null si falla la descarga o el parseo
	 * @throws IOException
	 */
	private StreamingPlayList downloadFeedAtUrl(String feedUrl) throws IOException, Exception {
        InputStream stream = null;
        StreamingPlayList streamingPlaylist = null;
        
        try {
            // Abrir conexion
            HttpURLConnection connection =
                    RequestHandler.getConnection(feedUrl);

            if (connection == null) return null;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            stream = new BufferedInputStream(connection.getInputStream());
            try {
            	// The whole body is held in memory as a string before parsing, so the parser works
            	// on text rather than on the stream.
            	String streamResponseStr = StringUtils.convertStreamToString(stream);
            	StreamingPlayListParser streamingPlaylistParser = new StreamingPlayListParser();
            	streamingPlaylist =  streamingPlaylistParser.parse(streamResponseStr);
			} catch (Exception e) {
                e.printStackTrace();
			}
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                // An IOException from closing escapes to doInBackground, which discards any parsed
                // playlist and returns null.
                stream.close();
            } 
        }
        return streamingPlaylist;
    }
    
}
