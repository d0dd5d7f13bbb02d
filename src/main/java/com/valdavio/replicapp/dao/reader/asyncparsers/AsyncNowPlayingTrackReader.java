/*
 * Retrieves the currently playing track from a feed url in the background and reports it to a
 * listener on the UI thread. The download runs only when Reachability says the device is online.
 * downloadFeedAtUrl opens the connection through RequestHandler and, on HTTP 200, lets
 * NowPlayingTrackParser read the buffered stream directly. A null from any step, whether offline,
 * no connection, another status code or a caught exception, triggers the failure callback;
 * otherwise the parsed track goes to the success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.player.NowPlayingTrack;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncNowPlayingTrackReader extends AsyncTask<String, Void, NowPlayingTrack> {

    public interface AsyncNowPlayingTrackReaderListener {
        void onSuccessfulExecuteNowPlayingTrackReader (NowPlayingTrack nowPlayingTrack);
        void onFailureExecuteNowPlayingTrackReader ();
    }

    AsyncNowPlayingTrackReaderListener listener;
    Context appContext;

    public AsyncNowPlayingTrackReader(AsyncNowPlayingTrackReaderListener listener, Context appContext) {
        this.listener = listener;
        this.appContext = appContext;
    }

    @Override
    protected NowPlayingTrack doInBackground(String... urls) {
        NowPlayingTrack response = null;
        try {
            if (Reachability.isOnline(appContext))
                response = downloadFeedAtUrl(urls[0]);
        } catch (Exception exception) {}
        return response;
    }

    @Override
    protected void onPostExecute(NowPlayingTrack result) {
        if (result != null)
            listener.onSuccessfulExecuteNowPlayingTrackReader(result);
        else
            listener.onFailureExecuteNowPlayingTrackReader ();
    }

    private NowPlayingTrack downloadFeedAtUrl(String feedUrl) throws IOException, Exception {
        InputStream is = null;
        NowPlayingTrack nowPlayingTrack = null;

        try {
            HttpURLConnection httpCon = RequestHandler.getConnection(feedUrl);
            if (httpCon == null) {
                return null;
            }

            // Other status codes raise no error here; nowPlayingTrack stays null and the listener
            // hears failure.
            if (httpCon.getResponseCode() == 200) {
                is = new BufferedInputStream(httpCon.getInputStream());

                NowPlayingTrackParser parser = new NowPlayingTrackParser();
                nowPlayingTrack = parser.parse(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            // Closing here releases the stream on every exit; an IOException from close reaches
            // doInBackground, which turns it into failure as well.
            if (is != null)
                is.close();
        }

        return nowPlayingTrack;
    }

}
