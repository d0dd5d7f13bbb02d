/*
 * Downloads one channel's detail feed off the main thread and parses it with ChannelDetailParser
 * into a list of ChannelItem. doInBackground checks connectivity, then calls downloadFeedAtUrl,
 * which sets the shared error flag on a non-200 status or on any exception. onPostExecute picks
 * the listener callback from that flag alone, not from whether the list is null.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.channel.ChannelItem;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncChannelDetailReader extends AsyncTask<String, Void, ArrayList<ChannelItem>> {

    /**
     * Written on the background thread and read in onPostExecute. It starts false and nothing
     * resets it, which fits AsyncTask letting each instance execute only once.
     */
    private boolean error;

    private Context appContext;

    private AsyncChannelDetailReaderListener listener;

    public AsyncChannelDetailReader(AsyncChannelDetailReaderListener listener, Context context) {
        this.listener = listener;
        this.appContext = context;
    }

    @Override
    protected ArrayList<ChannelItem> doInBackground(String... strings) {
        ArrayList<ChannelItem> mItems = null;
        try {
            // Starts as an empty list, so when the device is offline the task still returns a
            // non-null list; because error stays false, the listener gets a success with no items.
            mItems = new ArrayList<ChannelItem> ();
            if (Reachability.isOnline(appContext)) {
                mItems = downloadFeedAtUrl(strings[0]);
            }
        } catch (Exception e){
            mItems = null;
        }

        return mItems;
    }

    @Override
    protected void onPostExecute(ArrayList<ChannelItem> elements) {
        // A null connection leaves error false, so that case also reaches the success callback,
        // passing null.
        if (!error) {
            listener.onSuccessfulExecuteChannelDetailReader(elements);
        } else {
            listener.onFailureExecuteChannelDetailReader();
        }
    }

    private ArrayList<ChannelItem> downloadFeedAtUrl(String urlStr)  throws IOException, Exception {
        InputStream iStream = null;

        ArrayList<ChannelItem> mItems = null;

        try {

            HttpURLConnection urlConnection = RequestHandler.getConnection(urlStr);

            if (urlConnection == null) {

                return null;

            } else {

                int response = urlConnection.getResponseCode();
                if (response != HttpURLConnection.HTTP_OK) {
                    error = true;
                    return mItems;
                }

                try {
                    iStream = new BufferedInputStream(urlConnection.getInputStream());

                    ChannelDetailParser parser = new ChannelDetailParser ();
                    mItems = parser.parseChannel(iStream);

                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            error = true;
            return null;
        } finally {

            if (iStream != null) {
                iStream.close ();
            }
        }

        return mItems;
    }

    public interface AsyncChannelDetailReaderListener {
        void onSuccessfulExecuteChannelDetailReader(ArrayList<ChannelItem> elements);
        void onFailureExecuteChannelDetailReader();
    }

}
