/*
 * Sends one tracking hit per run. It builds a GET URL from six caller-supplied values and opens it
 * through RequestHandler on a background thread. Nothing is reported back: the response code is
 * only logged, and onPostExecute does nothing.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.utils.RequestHandler;
import com.brivalor.net.streaming.proxy.utils.Log;

import java.net.HttpURLConnection;

/**
 * Async task that sends a tracking event to the LogTrust pixel
 */
public class AsyncLogTrustSender extends AsyncTask<String, Void, String> {

    Context appContext;

    public AsyncLogTrustSender(Context context) {
        appContext = context;
    }

    @Override
    protected String doInBackground(String... params) {
        Log.d("evento: ", params[0] + "");
        try {

            HttpURLConnection urlConnection = null;

            // Needs at least six params in the order event, v2, i3, i5, i7, rnd, inserted as
            // given. For example, {"play","a","1","2","3","7"} gives the query
            // event=play&v2=a&i3=1&i5=2&i7=3&rnd=7.
            String url = "http://tracking.logtrust.io/pixel/" + "LOGTRUST_HASH_ID" + ".gif?"
                    + "event=" + params[0] + "&"
                    + "v2="+params[1]+"&"
                    + "i3="+params[2]+"&"
                    + "i5="+params[3]+"&"
                    + "i7="+params[4]+"&"
                    + "rnd=" + params[5] ;

            urlConnection = RequestHandler.getConnection(url);

            // Asking HttpURLConnection for the response code sends the request if it has not
            // already gone out.
            Log.d("Response: ", "" + urlConnection.getResponseCode());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {

    }

    private String trackStreaming(String url) {
        return "";
    }
}
