/*
 * Loads the application's remote configuration list in the background and reports the outcome to a
 * listener. doInBackground checks connectivity, then downloadFeedAtUrl fetches the given address
 * through RequestHandler. On a 200 response it parses the body with RemoteConfigParser, using the
 * application context. The error field is set on the background thread and read in onPostExecute
 * to choose the callback. It becomes true whenever the list is null: when offline, with no
 * connection, on a non-200 status or after a thrown exception.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.settings.ApplicationConfiguration;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncRemoteConfigReader extends AsyncTask<String, Void, ArrayList<ApplicationConfiguration>> {

    AsyncRemoteConfigReaderListener listener;
    /**
     * Reset at the start of each doInBackground so the callback reflects only the current run.
     */
    boolean error;
    Context appContext;

    public AsyncRemoteConfigReader(AsyncRemoteConfigReaderListener listener, Context context) {
        this.listener = listener;
        error = false;
        appContext = context;
    }

    @Override
    protected ArrayList<ApplicationConfiguration> doInBackground(String... params) {

        error = false;

        ArrayList<ApplicationConfiguration> applicationConfiguration = null;

        try {

            //check if there is connectivity
            if (Reachability.isOnline(appContext)) {
                applicationConfiguration = downloadFeedAtUrl(params[0]);
            }

            if (applicationConfiguration == null) {
                error = true;
            }

        } catch (Exception e) {
            error = true;
            applicationConfiguration = null;

        }

        return applicationConfiguration;

    }

    @Override
    protected void onPostExecute(ArrayList<ApplicationConfiguration> stations) {

        // With no listener the result is simply dropped.
        if (listener != null) {
            if (!error) {
                // Reached only with a non-null list, because a null list always sets error.
                listener.onSuccessfulExecuteRequestLoadRemoteConfig(stations);
            } else {
                listener.onFailureExecuteRequestLoadRemoteConfig();
            }
        }
    }

    public interface AsyncRemoteConfigReaderListener {

        void onSuccessfulExecuteRequestLoadRemoteConfig(ArrayList<ApplicationConfiguration> applicationConfiguration);

        void onFailureExecuteRequestLoadRemoteConfig();
    }

    // Downloads XML from URL and parses it
    private ArrayList<ApplicationConfiguration> downloadFeedAtUrl(String myurl) throws Exception {

        InputStream is = null;

        HttpURLConnection conn;

        ArrayList<ApplicationConfiguration> applicationConfiguration = null;

        try {

            conn = RequestHandler.getConnection(myurl);

            if (conn == null)
                return null;


            if (conn.getResponseCode() == 200) {

                is = new BufferedInputStream(conn.getInputStream());

                RemoteConfigParser mFeedParser = new RemoteConfigParser();

                applicationConfiguration = mFeedParser.parse(is, appContext);
            }

        } catch (Exception ex) {
            // Rethrown unchanged, so doInBackground's catch marks the run as failed.
            throw ex;
        } finally {
            // The stream is closed even when parsing throws, before the exception leaves this
            // method.
            if (is != null)
                is.close();
        }

        return applicationConfiguration;
    }

    private ArrayList<ApplicationConfiguration> parseLocalFeedAtUrl(String myurl) throws IOException, Exception {
        return null;
    }


}
