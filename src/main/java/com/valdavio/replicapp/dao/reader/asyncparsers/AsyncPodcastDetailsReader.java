/*
 * Loads a list of podcast details from a feed url off the UI thread and hands it to a listener.
 * doInBackground gates the download on Reachability using the context passed to the constructor.
 * downloadFeedAtUrl opens the connection through RequestHandler and parses the buffered body with
 * PodcastDetailParser only when the server answers 200. Any failure path returns null, and
 * onPostExecute chooses the failure callback for null and the success callback otherwise.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.podcast.PodcastDetail;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncPodcastDetailsReader extends AsyncTask<String, Void, ArrayList<PodcastDetail>> {

    public interface AsyncPodcastDetailsReaderListener {
        void onSuccessfulExecutePodcastDetailsReader (ArrayList<PodcastDetail> detailElements);
        void onFailureExecutePodcastDetailsReader ();
    }

    AsyncPodcastDetailsReaderListener listener;
    /**
     * Used only for the connectivity check before downloading.
     */
    Context mContext;

    public AsyncPodcastDetailsReader(AsyncPodcastDetailsReaderListener listener, Context appContext) {
        this.listener = listener;
        mContext = appContext;
    }

    @Override
    protected ArrayList<PodcastDetail> doInBackground(String... urls) {
        ArrayList<PodcastDetail> podcastDetails = null;
        try {
            // Only urls[0] is used; offline devices skip the request entirely and podcastDetails
            // stays null.
            if (Reachability.isOnline(mContext))
                podcastDetails = downloadFeedAtUrl(urls[0]);
        } catch (Exception exception) {}
        return podcastDetails;
    }

    @Override
    protected void onPostExecute(ArrayList<PodcastDetail> podcastDetails) {
        if (podcastDetails != null)
            listener.onSuccessfulExecutePodcastDetailsReader(podcastDetails);
        else
            listener.onFailureExecutePodcastDetailsReader ();
    }

    private ArrayList<PodcastDetail> downloadFeedAtUrl(String feedUrl) throws IOException, Exception {
        InputStream is = null;
        ArrayList<PodcastDetail> podcastDetails = null;
        try {
            HttpURLConnection httpCon = RequestHandler.getConnection(feedUrl);
            if (httpCon == null) {
                return null;
            }
            // A null connection from RequestHandler has already returned null above; here a
            // non-200 status leaves podcastDetails null, and the listener receives failure.
            if (httpCon.getResponseCode() == 200) {
                is = new BufferedInputStream(httpCon.getInputStream());

                PodcastDetailParser parser = new PodcastDetailParser();
                podcastDetails = parser.parse(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (is != null)
                is.close();
        }

        return podcastDetails;
    }

}
