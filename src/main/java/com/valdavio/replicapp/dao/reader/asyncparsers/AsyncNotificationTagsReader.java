/*
 * Fetches a set of notification tags from a server on a background thread and delivers it to a
 * listener on the UI thread. Unlike the stream-parsing readers, downloadTagsAtUrl passes both a
 * server url and an auth key to RequestHandler. On HTTP 200 it converts the whole response body to
 * a String and gives that text to NotificationTagsParser. Being offline, getting a null
 * connection, receiving another status, or hitting a caught exception all yield null, which
 * onPostExecute maps to the failure callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Set;

public class AsyncNotificationTagsReader extends AsyncTask<String, Void, Set<String>> {

    public interface AsyncNotificationTagReaderListener {
        void onSuccessfulExecuteNotificationsReader (Set<String> notificationTags);
        void onFailureExecuteNotificationsReader ();
    }

    AsyncNotificationTagReaderListener listener;
    Context appContext;

    public AsyncNotificationTagsReader(AsyncNotificationTagReaderListener listener, Context appContext) {
        this.listener = listener;
        this.appContext = appContext;
    }

    @Override
    protected Set<String> doInBackground(String... urls) {
        Set<String> response = null;
        try {
            // execute must get the server url first and the auth key second; with fewer than two
            // arguments the index access throws, the exception is swallowed and the listener hears
            // failure.
            if (Reachability.isOnline (appContext))
                response = downloadTagsAtUrl(urls[0], urls[1]);
        } catch (Exception exception) {}
        return response;
    }

    @Override
    protected void onPostExecute(Set<String> result) {
        if (result != null)
            listener.onSuccessfulExecuteNotificationsReader(result);
        else
            listener.onFailureExecuteNotificationsReader ();
    }

    private Set<String> downloadTagsAtUrl(String serverUrl, String authKey) throws IOException, Exception {
        InputStream is = null;
        Set<String> tags = null;

        try {
            HttpURLConnection httpCon = RequestHandler.getConnection(serverUrl, authKey);
            if (httpCon == null)
                return null;

            if (httpCon.getResponseCode() == 200) {
                is = new BufferedInputStream(httpCon.getInputStream());
                // The parser works on text, so the body is read fully into memory before parsing;
                // the stream is still closed in the finally block.
                String serviceResponse = StringUtils.convertStreamToString(is);

                NotificationTagsParser parser = new NotificationTagsParser();
                tags = parser.parse(serviceResponse);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (is != null)
                is.close();
        }

        return tags;
    }

}
