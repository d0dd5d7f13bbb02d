/*
 * Loads native-ad settings from a URL in the background and passes the resulting object to a
 * listener. Unlike the list readers, downloadFeedAtUrl reads the whole 200 response into a String
 * with StringUtils before NativeAdsParser turns that text into a single NativeAdsSettings. Being
 * offline, a null connection, a non-200 status or any exception all leave the result null.
 * onPostExecute then calls onFailureExecuteNativeAdReader, and otherwise calls
 * onSuccessfulExecuteNativeAdReader.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.nativeads.NativeAdsSettings;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncNativeAdsReader extends AsyncTask<String, Void, NativeAdsSettings> {
   AsyncFeaturedReaderListener listener;
    Context mContext;

   public AsyncNativeAdsReader(AsyncFeaturedReaderListener listener, Context context){
       this.listener = listener;
       mContext=context;
   }

    @Override
    protected NativeAdsSettings doInBackground(String... urls) {
        // Null unless the device is online and the download yields a settings object; exceptions
        // here, such as a missing first URL, are dropped and leave it null.
        NativeAdsSettings entries = null;

        try {
            if (Reachability.isOnline(mContext)) {
                //feed download
                entries = downloadFeedAtUrl(urls[0]);
            }
        } catch (Exception e) {
        }
        return entries;
    }

    @Override
    protected void onPostExecute(NativeAdsSettings result) {
        // The listener receives either the settings object or a bare failure call, never both.
        if(result != null) {
            listener.onSuccessfulExecuteNativeAdReader(result);
        } else {
            listener.onFailureExecuteNativeAdReader();
        }
    }

    private NativeAdsSettings downloadFeedAtUrl(String feedUrl) throws IOException {
        InputStream stream = null;
        NativeAdsParser parser = null;
        NativeAdsSettings feed=null;
        try {
            HttpURLConnection conn = RequestHandler.getConnection(feedUrl);
            if (conn == null) {
                return null;
            }

            if (conn.getResponseCode() != 200) {
                return null;
            }
            stream = new BufferedInputStream(conn.getInputStream());

            // The body is fully buffered as text before parsing, so a read error fails the whole
            // download, and feed stays null.
            String stringNativeAds = StringUtils.convertStreamToString(stream);

            parser = new NativeAdsParser();
            // Whatever the parser returns becomes the task result; if it is null, the failure
            // callback fires.
            feed = parser.parse(stringNativeAds);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path that opened it, including when conversion or parsing throws.
            if (stream != null) {
                stream.close();
            }
        }
        return feed;
    }

    public  interface  AsyncFeaturedReaderListener {

        void onSuccessfulExecuteNativeAdReader(NativeAdsSettings nativeAdSettings);
        void onFailureExecuteNativeAdReader();
    }
}
