/*
 * Fetches a list of news indexes over HTTP on a background thread and returns it to a listener.
 * doInBackground checks Reachability, then calls downloadNewsIndexesAtUrl with the first URL only.
 * That method gets a connection from RequestHandler, requires status 200 and feeds the buffered
 * stream to NewsIndexParser. Any result that comes back null, whether from being offline, a failed
 * request or an exception, makes onPostExecute call the failure method; a list, even an empty one,
 * goes to the success method.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.news.NewsIndex;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncNewsIndexesReader extends AsyncTask<String, Void, ArrayList<NewsIndex>> {

    Context appContext;
    AsyncNewsIndexesReaderListener listener;

    public AsyncNewsIndexesReader(AsyncNewsIndexesReaderListener listener, Context application){
        this.listener = listener;
        appContext = application;
    }

    @Override
    protected ArrayList<NewsIndex> doInBackground(String... urls) {
        // Null unless an online download produced a list; exceptions, including a missing first
        // URL, are ignored and leave it null.
        ArrayList<NewsIndex> entries=null;
        try {
            if(Reachability.isOnline(appContext)){
                //feed download
                entries = downloadNewsIndexesAtUrl(urls[0]);}
        } catch (Exception e) {
        }
        return entries;
    }

    @Override
    protected void onPostExecute(ArrayList<NewsIndex> result){
        // An empty list still reaches the success callback.
        if(result != null) {
            listener.onSuccessfulExecuteNewsIndexesReader(result);
        }else {
            listener.onFailureExecuteNewsIndexesReader();
        }
    }

    private ArrayList<NewsIndex> downloadNewsIndexesAtUrl(String feedUrl) throws IOException {
        InputStream stream = null;
        NewsIndexParser parser = null;
        ArrayList<NewsIndex> feed=null;
        try {
            HttpURLConnection conn = RequestHandler.getConnection(feedUrl);
            if (conn == null) {
                return null;
            }
            if (conn.getResponseCode() != 200) {
                // feed has not been assigned yet at this point, so this returns null just like the
                // check above.
                return feed;
            }
            stream = new BufferedInputStream(conn.getInputStream());
            parser = new NewsIndexParser();
            // Only a normal return from the parser sets feed; an exception leaves it null and is
            // printed below.
            feed = parser.parse(stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return feed;
    }


    public interface AsyncNewsIndexesReaderListener {

        void onSuccessfulExecuteNewsIndexesReader(ArrayList<NewsIndex> newsIndexesList);
        void onFailureExecuteNewsIndexesReader();
    }
}
