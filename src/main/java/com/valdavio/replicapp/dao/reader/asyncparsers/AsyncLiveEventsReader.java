/*
 * Fetches the live-events feed from the first given URL in the background and reports it to a
 * listener once the task finishes. doInBackground runs only when Reachability reports the device
 * online. It delegates to downloadFeedAtUrl, which requires a non-null connection and a 200 status
 * before LiveEventsParser reads the buffered body. Every path that fails leaves the result null,
 * and onPostExecute maps null to the failure callback and any list, even an empty one, to the
 * success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.liveevent.LiveEvent;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncLiveEventsReader extends AsyncTask<String, Void, ArrayList<LiveEvent>> {
    AsyncAlternativeLivesReaderListener listener;
    Context mContext;

    public AsyncLiveEventsReader(AsyncAlternativeLivesReaderListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }

    @Override
    protected ArrayList<LiveEvent> doInBackground(String... urls) {
        // Null unless the download succeeds; exceptions from downloadFeedAtUrl, such as an
        // IOException thrown while closing the stream, are caught here and leave it null.
        ArrayList<LiveEvent> entries = null;
        try {
            if (Reachability.isOnline(mContext)) {
                //feed download
                entries = downloadFeedAtUrl(urls[0]);
            }
        } catch (Exception e) {

        }
        return entries;
    }

    @Override
    protected void onPostExecute(ArrayList<LiveEvent> result) {
        if (result != null) {
            listener.onSuccessfulExecuteAlternativeLivesReader(result);
        } else {
            listener.onFailureExecuteAlternativeLivesReader();
        }
    }

    private ArrayList<LiveEvent> downloadFeedAtUrl(String feedUrl) throws IOException {
        InputStream stream = null;
        LiveEventsParser parser = null;
        ArrayList<LiveEvent> feed = null;

        try {
            HttpURLConnection conn = RequestHandler.getConnection(feedUrl);

            if (conn == null) {
                return null;
            }

            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (conn.getResponseCode() != 200) {

                return null;
            }
            stream = new BufferedInputStream(conn.getInputStream());

            parser = new LiveEventsParser();
            // Parsing is the last step in the try block, so an exception anywhere before or inside
            // it leaves feed null.
            feed = parser.parse(stream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return feed;
    }

    /**
     * Implemented by the caller; when the task completes normally, one of these two methods runs
     * on the UI thread.
     */
    public interface AsyncAlternativeLivesReaderListener {

        public void onSuccessfulExecuteAlternativeLivesReader(ArrayList<LiveEvent> programsListResult);

        public void onFailureExecuteAlternativeLivesReader();
    }
}
