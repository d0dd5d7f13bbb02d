/*
 * Loads the list of picture galleries in the background, parsing the response with GalleriesParser
 * into Gallery objects, and hands the result to a listener. The steps run in order: a connectivity
 * check, a connection from RequestHandler, a status check and the parse. onPostExecute then
 * chooses the success or failure callback by whether the list is null.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.picture.Gallery;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class AsyncGalleriesReader extends AsyncTask<String, Void, ArrayList<Gallery>> {

    Context mContext;

    AsyncGalleriesReaderListener listener;

    public interface AsyncGalleriesReaderListener {
        void onSuccessfulExecuteGalleriesReader(ArrayList<Gallery> elements);
        void onFailureExecuteGalleriesReader();
    }

    public AsyncGalleriesReader(AsyncGalleriesReaderListener listener, Context context) {
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    protected ArrayList<Gallery> doInBackground(String... strings) {
        // Left null when offline, and the empty catch also leaves it null, so any fault in the
        // download surfaces only as the failure callback.
        ArrayList<Gallery> mItems = null;
        try {
            if (Reachability.isOnline(mContext)) {
                mItems = downloadFeedAtUrl(strings[0]);
            }
        } catch (Exception e){

        }

        return mItems;
    }

    @Override
    protected void onPostExecute(ArrayList<Gallery> elements) {
        if (elements != null) {
            listener.onSuccessfulExecuteGalleriesReader(elements);
        } else {
            listener.onFailureExecuteGalleriesReader();
        }
    }

    private ArrayList<Gallery> downloadFeedAtUrl(String urlStr)  throws IOException, Exception {
        InputStream iStream = null;

        ArrayList<Gallery> mItems = null;

        try {
            HttpURLConnection urlConnection = RequestHandler.getConnection(urlStr);

            if (urlConnection == null) {

                return null;

            } else {

                int response = urlConnection.getResponseCode();
                // Any status other than 200 skips reading the body and returns null before a
                // stream is opened, so the finally block has nothing to close.
                if (response != HttpURLConnection.HTTP_OK) {
                    return mItems;
                }

                try {
                    iStream = new BufferedInputStream(urlConnection.getInputStream());

                    GalleriesParser parser = new GalleriesParser ();
                    mItems = parser.parse(iStream);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {

            if (iStream != null) {
                iStream.close ();
            }
        }

        return mItems;
    }

}
