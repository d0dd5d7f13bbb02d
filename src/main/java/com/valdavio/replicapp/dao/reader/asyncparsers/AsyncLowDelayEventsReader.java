/*
 * Retrieves the low-delay events list from a URL on a worker thread and delivers it to a listener.
 * doInBackground skips the network entirely when Reachability says the device is offline.
 * downloadFeedAtUrl rejects a null connection or any status but 200 before LowDelayParser consumes
 * the buffered response stream. A null result from any of these steps, or from a caught exception,
 * reaches onPostExecute, which then calls the failure callback; a non-null list goes to the
 * success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.lowdelay.LowDelay;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncLowDelayEventsReader extends AsyncTask<String, Void, ArrayList<LowDelay>> {
    AsyncLowDelayReaderListener listener;
    Context mContext;

    public AsyncLowDelayEventsReader(AsyncLowDelayReaderListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }

    @Override
    protected ArrayList<LowDelay> doInBackground(String... urls) {
        // Remains null when offline, when urls is empty, or when the download throws, which
        // includes a close failure rethrown from the finally block.
        ArrayList<LowDelay> entries = null;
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
    protected void onPostExecute(ArrayList<LowDelay> result) {
        // Success covers an empty list too; only null is treated as failure.
        if (result != null) {
            listener.onSuccessfulExecuteLowDelayReader(result);
        } else {
            listener.onFailureExecuteLowDelayReader();
        }
    }

    private ArrayList<LowDelay> downloadFeedAtUrl(String feedUrl) throws IOException {
        InputStream stream = null;
        LowDelayParser parser = null;
        ArrayList<LowDelay> feed = null;

        try {
            HttpURLConnection conn = RequestHandler.getConnection(feedUrl);

            if (conn == null) {
                return null;
            }

            // A 404 and a 304 alike return null here, because only 200 is accepted.
            if (conn.getResponseCode() != 200) {

                return null;
            }
            stream = new BufferedInputStream(conn.getInputStream());

            parser = new LowDelayParser();
            feed = parser.parse(stream);

        } catch (Exception e) {
            // Swallowed after printing, so the method returns whatever feed holds, which is null
            // unless parse already returned.
            e.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return feed;
    }

    public interface AsyncLowDelayReaderListener {

        public void onSuccessfulExecuteLowDelayReader(ArrayList<LowDelay> programsListResult);

        public void onFailureExecuteLowDelayReader();
    }
}
