/*
 * Downloads a photo feed on a background thread and hands the parsed list to a listener on the UI
 * thread. doInBackground checks connectivity and then passes the first URL to downloadFeedAtUrl.
 * That method opens the connection, accepts only status 200 and streams the body into
 * GalleryPhotosParser. Any failure on that path ends as a null result: being offline, getting no
 * connection, getting another status, or an exception. onPostExecute turns null into the failure
 * callback and any other result into the success callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.picture.PhotoItem;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncGalleryPhotosReader extends AsyncTask<String, Void, ArrayList<PhotoItem>> {
   AsyncGalleryPhotosReaderListener listener;
    Context mContext;

   public AsyncGalleryPhotosReader(AsyncGalleryPhotosReaderListener listener, Context context){
       this.listener = listener;
       mContext=context;
   }

    @Override
    protected ArrayList<PhotoItem> doInBackground(String... urls) {
        // Stays null when the device is offline or when anything below throws, including an empty
        // urls array or a failing stream close, so the listener gets the failure callback.
        ArrayList<PhotoItem> entries = null;

        try {
            if(Reachability.isOnline(mContext)){
                //feed download
                entries=  downloadFeedAtUrl(urls[0]);}
        } catch (Exception e) {

        }
        return entries;
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoItem> result){
        if(result != null) {
            // An empty list is still non-null, so a feed with no photos counts as success.
            listener.onSuccessfulExecuteGalleryPhotosReader(result);
        }else {
            listener.onFailureExecuteGalleryPhotosReader();
        }
    }

    private ArrayList<PhotoItem> downloadFeedAtUrl(String feedUrl) throws IOException {
        InputStream stream = null;
        GalleryPhotosParser parser = null;
        ArrayList<PhotoItem> feed = null;

        try {
            HttpURLConnection conn = RequestHandler.getConnection(feedUrl);

            if (conn == null) {
                return null;
            }

            // Only 200 is accepted; a 204 or 304 returns null exactly as a 404 or 500 does.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            stream = new BufferedInputStream(conn.getInputStream());

            parser = new GalleryPhotosParser();
            feed = parser.parse(stream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is only non-null once the 200 check passed, so early returns have nothing
            // to close here.
            if (stream != null) {
                stream.close();
            }
        }

        return feed;
    }

    public  interface  AsyncGalleryPhotosReaderListener {

        public void onSuccessfulExecuteGalleryPhotosReader(ArrayList<PhotoItem> gallery);
        public void onFailureExecuteGalleryPhotosReader();
    }
}
