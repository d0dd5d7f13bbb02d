/*
 * Downloads the list of podcast programs from a feed url in the background and passes it to a
 * listener on the UI thread. The download happens only when Reachability reports the device
 * online. downloadFeedAtUrl asks RequestHandler for a connection and, on HTTP 200, runs
 * PodcastsParser over the buffered response stream. Offline state, a null connection, another
 * status or a caught exception all produce null. onPostExecute translates that into the failure
 * callback, and a parsed list into the success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.podcast.PodcastProgram;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncPodcastsReader extends AsyncTask<String, Void, ArrayList<PodcastProgram>> {

    public interface AsyncPodcastsReaderListener {
        void onSuccessfulExecutePodcastsReader (ArrayList<PodcastProgram> podcastPrograms);
        void onFailureExecutePodcastsReader ();
    }

    AsyncPodcastsReaderListener listener;
    Context mContext;

    public AsyncPodcastsReader(AsyncPodcastsReaderListener listener, Context appContext) {
        this.listener = listener;
        mContext = appContext;
    }

    @Override
    protected ArrayList<PodcastProgram> doInBackground(String... urls) {
        ArrayList<PodcastProgram> response = null;
        try {
            // With no url passed, urls[0] throws; the catch swallows it and the null response
            // signals failure.
            if (Reachability.isOnline(mContext))
                response = downloadFeedAtUrl(urls[0]);
        } catch (Exception exception) {}
        return response;
    }

    @Override
    protected void onPostExecute(ArrayList<PodcastProgram> podcastPrograms) {
        if (podcastPrograms != null)
            listener.onSuccessfulExecutePodcastsReader(podcastPrograms);
        else
            listener.onFailureExecutePodcastsReader ();
    }

    /**
     * Exceptions inside the try are caught and turned into null, so in practice only is.close can
     * throw out of this method, and doInBackground catches that too.
     */
    private ArrayList<PodcastProgram> downloadFeedAtUrl(String feedUrl) throws IOException, Exception {
        InputStream is = null;
        ArrayList<PodcastProgram> podcasts = null;
        try {
            HttpURLConnection httpCon = RequestHandler.getConnection(feedUrl);
            if (httpCon == null) {
                return null;
            }
            if (httpCon.getResponseCode() == 200) {
                is = new BufferedInputStream(httpCon.getInputStream());

                PodcastsParser parser = new PodcastsParser();
                podcasts = parser.parse(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (is != null)
                is.close();
        }

        return podcasts;
    }

}
