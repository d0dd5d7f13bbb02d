/*
 * Fetches a station's second-level configuration file in the background and passes the parsed
 * StationConfigurationDetail to a listener. doInBackground requires connectivity and takes the
 * address from params[0]. downloadFeedAtUrl opens it through RequestHandler and parses a 200
 * response with SecondLevelConfigFileParser. downloadFeedAtUrl logs and swallows its own
 * exceptions, so failures reach doInBackground as a null result. The error flag records that, and
 * onPostExecute uses it to pick the callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.settings.StationConfigurationDetail;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncSecondLevelConfigFileReader extends AsyncTask<String, Void, StationConfigurationDetail> {

    AsyncSecondLevelConfigFileReaderListener listener;

    /**
     * True when the last run produced no detail; written in doInBackground and read in
     * onPostExecute, which AsyncTask runs afterwards.
     */
    boolean error;

    Context appContext;

    public AsyncSecondLevelConfigFileReader(AsyncSecondLevelConfigFileReaderListener listener, Context context) {
        this.listener = listener;
        error = false;
        appContext = context;
    }

    @Override
    protected StationConfigurationDetail doInBackground(String... params) {

        error = false;

        StationConfigurationDetail configDetails = null;

        try {

            //check if there is connectivity
            if (Reachability.isOnline(appContext)) {
                configDetails = downloadFeedAtUrl(params[0]);
            }

            // Null covers being offline, no connection, a non-200 status and a swallowed parse
            // error alike, so the listener cannot tell these cases apart.
            if (configDetails == null) {
                error = true;
            }

        } catch (Exception e) {
            // Still reachable, because closing the stream can throw out of downloadFeedAtUrl.
            error = true;
            configDetails = null;

        }

        return configDetails;

    }

    @Override
    protected void onPostExecute(StationConfigurationDetail details) {

        // Without a listener the result is dropped.
        if (listener != null) {
            if (!error) {
                listener.onSuccessfulExecuteRequestLoadRemoteSecondLevelConfig(details);
            } else {
                listener.onFailureExecuteRequestLoadRemoteSecondLevelConfig();
            }

        }
    }

    public interface AsyncSecondLevelConfigFileReaderListener {

        void onSuccessfulExecuteRequestLoadRemoteSecondLevelConfig(StationConfigurationDetail details);

        void onFailureExecuteRequestLoadRemoteSecondLevelConfig();
    }

    // Downloads XML from URL and parses it
    private StationConfigurationDetail downloadFeedAtUrl(String myurl) throws IOException, Exception {

        InputStream is = null;

        HttpURLConnection conn = null;

        StationConfigurationDetail configDetails = null;

        try {

            conn = RequestHandler.getConnection(myurl);

            if (conn == null)
                return null;

            if (conn.getResponseCode() == 200) {

                is = new BufferedInputStream(conn.getInputStream());

                SecondLevelConfigFileParser mFeedParser = new SecondLevelConfigFileParser();

                configDetails = mFeedParser.parse(is);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (is != null)
                is.close();
        }

        return configDetails;
    }
}
