/*
 * Downloads a native ad definition in the background and reports a single NativeAds object to a
 * listener. The flow matches the other readers: check connectivity, open the first URL, demand
 * status 200, then buffer the body. The whole body is turned into a String before
 * NativeGoogleAdsParser reads it. A null at any stage, whether from being offline, a missing
 * connection, a rejected status, a caught exception or a null parse result, leads onPostExecute to
 * call the failure method instead of the success method.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.ads.NativeAds;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class AsyncNativeGoogleAdsReader extends AsyncTask<String, Void, NativeAds> {
   AsyncNativeAdsReaderListener listener;
    Context mContext;

   public AsyncNativeGoogleAdsReader(AsyncNativeAdsReaderListener listener, Context context){
       this.listener = listener;
       mContext=context;
   }

    @Override
    protected NativeAds doInBackground(String... urls) {
        // Left null when offline or when any exception escapes the download, for example an empty
        // urls array or an IOException from closing the stream.
        NativeAds entries = null;

        try {
            if(Reachability.isOnline(mContext)){
            //feed download
            entries = downloadFeedAtUrl(urls[0]);}
        } catch (Exception e) {

        }
        return entries;
    }

    @Override
    protected void onPostExecute(NativeAds result){
        if(result != null) {
            listener.onSuccessfulExecuteNativeAdReader(result);
        }else {
            listener.onFailureExecuteNativeAdReader();
        }
    }

    private NativeAds downloadFeedAtUrl(String feedUrl) throws IOException {
        InputStream stream = null;
        NativeGoogleAdsParser parser = null;
        NativeAds feed=null;
        try {
            HttpURLConnection conn = RequestHandler.getConnection(feedUrl);
            if (conn == null) {
                return null;
            }

            // Redirects and other non-200 codes are not followed here; they end the download with
            // null.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            stream = new BufferedInputStream(conn.getInputStream());

            // The stream is read to the end first, so the parser works on the complete response
            // text.
            String stringNativeAds = StringUtils.convertStreamToString(stream);

            parser = new NativeGoogleAdsParser();
            // This is assigned only after parsing finishes, so an exception while parsing keeps
            // feed null.
            feed = parser.parse(stringNativeAds);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return feed;

    }

    /**
     * The caller supplies this; its methods run on the UI thread from onPostExecute.
     */
    public  interface  AsyncNativeAdsReaderListener {

        void onSuccessfulExecuteNativeAdReader(NativeAds nativeAdSettings);
        void onFailureExecuteNativeAdReader();
    }
}
