/*
 * Downloads the channel catalogue in the background and parses it with ChannelsParser into a map
 * from string key to lists of Channel. doInBackground checks connectivity before calling
 * downloadFeedAtUrl. onPostExecute sends a non-null map to the success callback and null to the
 * failure callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.channel.Channel;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class AsyncChannelsReader extends AsyncTask<String, Void, HashMap<String, ArrayList<Channel>>> {

    private Context appContext;

    private AsyncChannelsReaderListener asyncChannelsReaderListener;

    public AsyncChannelsReader(AsyncChannelsReaderListener asyncChannelsReaderListener, Context context) {
        this.asyncChannelsReaderListener = asyncChannelsReaderListener;
        this.appContext = context;
    }

    @Override
    protected HashMap<String, ArrayList<Channel>> doInBackground(String... strings) {
        HashMap<String, ArrayList<Channel>> mItems = null;
        try {
            // Pre-filled with an empty map, so an offline device yields an empty but non-null
            // result and onPostExecute reports success rather than failure. Only an exception
            // turns it back to null.
            mItems = new HashMap<String, ArrayList<Channel>> ();
            if (Reachability.isOnline(appContext)) {
                mItems = downloadFeedAtUrl(strings[0]);
            }
        } catch (Exception e){
            mItems = null;
        }

        return mItems;
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<Channel>> elements) {
        if (elements != null) {
            asyncChannelsReaderListener.onSuccessfulExecuteChannelsReader(elements);
        } else {
            asyncChannelsReaderListener.onFailureExecuteChannelsReader();
        }
    }

    /**
     * Returns null for a missing connection, a status other than 200, or a parser exception;
     * doInBackground passes that null on and it ends in the failure callback. The buffered stream
     * is closed in finally, and an IOException from closing propagates to doInBackground, where it
     * also becomes null.
     */
    private HashMap<String, ArrayList<Channel>> downloadFeedAtUrl(String urlStr)  throws IOException, Exception {
        InputStream iStream = null;

        HashMap<String, ArrayList<Channel>> mItems = null;

        try {
            HttpURLConnection urlConnection = RequestHandler.getConnection(urlStr);

            if (urlConnection == null) {

                return null;

            } else {

                int response = urlConnection.getResponseCode();
                if (response != HttpURLConnection.HTTP_OK) {
                    return mItems;
                }

                try {
                    iStream = new BufferedInputStream(urlConnection.getInputStream());

                    ChannelsParser parser = new ChannelsParser ();
                    mItems = parser.parse(iStream);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            if (iStream != null) {
                iStream.close ();
            }
        }

        return mItems;
    }

    /**
     * Callbacks run on the main thread from onPostExecute, and exactly one of them is called per
     * run.
     */
    public interface AsyncChannelsReaderListener {
        void onSuccessfulExecuteChannelsReader(HashMap<String, ArrayList<Channel>> elements);
        void onFailureExecuteChannelsReader();
    }

}
