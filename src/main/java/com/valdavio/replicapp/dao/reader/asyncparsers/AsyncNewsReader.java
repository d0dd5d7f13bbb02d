/*
 * Downloads a news feed on a background thread and reports the outcome to a listener on the UI
 * thread. doInBackground first checks connectivity through Reachability. downloadNewsAtUrl then
 * opens the connection through RequestHandler, reads the body only on HTTP 200 and passes the
 * buffered stream to NewsParser. Being offline, getting a null connection, receiving another
 * status, or hitting any caught exception all give a null result. onPostExecute turns null into
 * the failure callback and any list, even an empty one, into the success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.news.NewsElement;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncNewsReader extends AsyncTask<String, Void, ArrayList<NewsElement>> {

    public interface AsyncNewsReaderListener {
        void onSuccessfulExecuteNewsReader (ArrayList<NewsElement> news);
        void onFailureExecuteNewsReader ();
    }

    AsyncNewsReaderListener listener;
    Context appContext;

    public AsyncNewsReader(AsyncNewsReaderListener listener, Context appContext) {
        this.listener = listener;
        this.appContext = appContext;
    }

    @Override
    protected ArrayList<NewsElement> doInBackground(String... urls) {
        // Stays null when the device is offline or an exception escapes the download, so failure
        // is reported; only the first url is read, and calling execute with no url throws here, is
        // swallowed and also ends in failure.
        ArrayList<NewsElement> response = null;
        try {
            if (Reachability.isOnline (appContext))
                response = downloadNewsAtUrl(urls[0]);
        } catch (Exception exception) {}
        return response;
    }

    @Override
    protected void onPostExecute(ArrayList<NewsElement> result) {
        if (result != null)
            listener.onSuccessfulExecuteNewsReader(result);
        else
            listener.onFailureExecuteNewsReader ();
    }

    private ArrayList<NewsElement> downloadNewsAtUrl(String feedUrl) throws IOException, Exception {
        InputStream is = null;
        ArrayList<NewsElement> news = null;

        try {
            HttpURLConnection httpCon = RequestHandler.getConnection(feedUrl);
            if (httpCon == null)
                return null;

            // Any status other than 200 leaves news null, which the caller treats as failure.
            if (httpCon.getResponseCode() == 200) {
                is = new BufferedInputStream(httpCon.getInputStream());

                NewsParser parser = new NewsParser();
                news = parser.parseNews(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            if (is != null)
                is.close();
        }

        return news;
    }

}
