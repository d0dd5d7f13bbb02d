/*
 * Downloads a special content feed in the background and delivers the parsed Special to a
 * listener. doInBackground checks connectivity and hands params[0] to downloadFeedAtUrl. That
 * method connects through RequestHandler and parses a 200 response with
 * SpecialParser.parseSpecial. No error flag is kept; onPostExecute judges the outcome only by
 * whether the result is null, sending a Special to the success callback and null to the failure
 * one.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.special.Special;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncSpecialReader extends AsyncTask<String, Void, Special> {
    AsyncSpecialReaderListener listener;
    Context mContext;

    public AsyncSpecialReader(AsyncSpecialReaderListener listener, Context context) {
        this.listener = listener;
        mContext = context;

    }

    @Override
    protected Special doInBackground(String... params) {

        Special special = null;

        try {

            //check if there is connectivity
            if (Reachability.isOnline(mContext)) {
                special = downloadFeedAtUrl(params[0]);
            }

        } catch (Exception e) {
            special = null;

        }

        return special;

    }

    @Override
    protected void onPostExecute(Special special) {

        // The listener is called without a null check, so one must be supplied to the constructor.
        if (special != null) {
            listener.onSuccessfulExecuteSpecialReader(special);
        } else {
            listener.onFailureExecuteSpecialReader();
        }
    }

    public interface AsyncSpecialReaderListener {

        void onSuccessfulExecuteSpecialReader(Special special);

        void onFailureExecuteSpecialReader();
    }


    private Special downloadFeedAtUrl(String myurl) throws IOException, Exception {

        InputStream is = null;

        HttpURLConnection conn;

        Special special = null;

        try {

            conn = RequestHandler.getConnection(myurl);

            // A missing connection yields null, which the caller reports as a failure.
            if (conn == null)
                return null;

            if (conn.getResponseCode() == 200) {

                is = new BufferedInputStream(conn.getInputStream());

                SpecialParser mFeedParser = new SpecialParser();

                special = mFeedParser.parseSpecial(is);


            }
        } catch (Exception e) {
            // Network and parse errors are logged and swallowed, leaving special null.
            e.printStackTrace();

        } finally {
            // An exception from close escapes this method and is caught in doInBackground.
            if (is != null)
                is.close();
        }

        return special;
    }
}
