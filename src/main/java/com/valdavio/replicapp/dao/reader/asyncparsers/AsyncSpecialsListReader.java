/*
 * Downloads the specials list in the background and hands it to a listener when done.
 * doInBackground checks connectivity, then downloadFeedAtUrl opens the connection, requires HTTP
 * 200 and passes the buffered body to SpecialsListParser. Every failure along the way ends as a
 * null list: being offline, getting no connection, getting another status, or any exception.
 * onPostExecute turns null into the failure callback and anything else into the success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.special.SpecialListItem;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncSpecialsListReader extends AsyncTask<String, Void, ArrayList<SpecialListItem>>{


    //Se utiliza para devolver el resultado de la lectura.
    public interface AsyncSpecialsListReaderListener {
    	/**
    	 * Called on the UI thread with the parsed list, which is not null.
    	 */
    	public void onSuccessfulExecuteSpecialsListReader(ArrayList<SpecialListItem> specialsList);
        /**
         * Carries no reason, so being offline, a bad response and a network or parse error all
         * look the same to the listener.
         */
        public void onFailureExecuteSpecialsListReader();
    }
	
    //Listener que recibe el resultado
    AsyncSpecialsListReaderListener listener;
    Context mContext;

    /**
     * Constructor de la clase
     * @param listener Listener que recibe el resultado
     */
    public AsyncSpecialsListReader(AsyncSpecialsListReaderListener listener, Context ctx) {
        this.listener = listener;
        this.mContext = ctx;
    }
    
    
    @Override
    protected ArrayList<SpecialListItem> doInBackground(String... urls) {
    	// Stays null when offline or when an exception is caught, so both cases reach the failure
    	// callback.
    	ArrayList<SpecialListItem> specialsList = null;
        try {
            if(Reachability.isOnline(mContext)) {
                // Only the first URL is read; an empty argument array throws here, the exception
                // is swallowed below and the task reports failure.
                specialsList = downloadFeedAtUrl(urls[0]);
            }
        } catch (Exception e) {

        }
        
        return specialsList;
    }
    
    @Override
    protected void onPostExecute(ArrayList<SpecialListItem> specialsList) {
    	if(specialsList != null) {
            this.listener.onSuccessfulExecuteSpecialsListReader(specialsList);
        } else
            this.listener.onFailureExecuteSpecialsListReader();
    }

    
    
    
	/**
	 * Descarga y parsea la lista de especiales
	 * @param feedUrl
	 * @return la lista leida, o null si falla la descarga o el parseo
	 * @throws IOException
	 */
	private ArrayList<SpecialListItem> downloadFeedAtUrl(String feedUrl) throws IOException, Exception {
        InputStream stream = null;

        ArrayList<SpecialListItem> specialsList = null;
        try {
            // Abrir conexion
            HttpURLConnection connection =
                    RequestHandler.getConnection(feedUrl);

            if (connection == null) return null;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            stream = new BufferedInputStream(connection.getInputStream());
            try {
            	SpecialsListParser specialsParser = new SpecialsListParser();
            	specialsList = specialsParser.parse(stream);
			} catch (Exception e) {
                e.printStackTrace();
			}  
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null ) {
                // An IOException from closing propagates to doInBackground, which drops any parsed
                // list and returns null.
                stream.close();
            } 
        }
        return specialsList;
    }

}
