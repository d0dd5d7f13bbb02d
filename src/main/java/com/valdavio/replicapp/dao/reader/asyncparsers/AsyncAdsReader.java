/*
 * Runs as an AsyncTask. doInBackground checks connectivity, fetches the URL and converts the body
 * to a string, and the Plist library builds nested maps and lists from it. readAds and readSection
 * turn those maps and lists into an Ads object, and onPostExecute reports to the listener on the
 * main thread. The listener and the context are held strongly for the task's lifetime.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.AdSize;
import com.valdavio.replicapp.dao.model.ads.Ads;
import com.valdavio.replicapp.dao.model.ads.AdsSectionItem;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.valdavio.replicapp.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import xmlwise.Plist;

/**
 * Downloads the ads configuration (an XML property list) in the background and reads its
 * google_ads dictionary: native_ads_enabled, sizes ("WIDTHxHEIGHT" strings) and sections, each
 * with sectionId, enable, positions and an optional sectionDetail of the same shape. A null
 * result, offline or on any error, goes to the failure callback.
 */
public class AsyncAdsReader extends AsyncTask<String, Void, Ads> {

    private final AsyncAdsReaderListener listener;
    private final Context mContext;

    public AsyncAdsReader(AsyncAdsReaderListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }

    @Override
    protected Ads doInBackground(String... urls) {
        InputStream stream = null;
        try {
            if (!Reachability.isOnline(mContext)) {
                return null;
            }
            HttpURLConnection conn = RequestHandler.getConnection(urls[0]);
            // Any status other than 200, including redirects and 204, counts as a failure, and so
            // does a null connection from RequestHandler.
            if (conn == null || conn.getResponseCode() != 200) {
                return null;
            }
            stream = new BufferedInputStream(conn.getInputStream());
            // These casts are unchecked. A body whose root is not a dictionary, or whose
            // google_ads entry is missing or shaped differently, raises an exception here or in
            // readAds, and the catch turns it into null.
            HashMap<String, Object> map = (HashMap<String, Object>) Plist.objectFromXml(StringUtils.convertStreamToString(stream));
            return readAds((HashMap<String, Object>) map.get("google_ads"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // A failure to close is swallowed, so it cannot replace the result already being
                // returned.
                if (stream != null) stream.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPostExecute(Ads result) {
        if (result != null) {
            listener.onSuccessfulExecuteAdReader(result);
        } else {
            listener.onFailureExecuteAdReader();
        }
    }

    private Ads readAds(HashMap<String, Object> map) {
        Ads ads = new Ads();
        // Boolean.TRUE.equals yields false for a missing key or a non-boolean value, so the flag
        // is never null.
        ads.setNativeAdsEnabled(Boolean.TRUE.equals(map.get("native_ads_enabled")));
        ArrayList<Object> sizes = (ArrayList<Object>) map.get("sizes");
        AdSize[] adSizes = new AdSize[sizes.size()];
        for (int i = 0; i < adSizes.length; i++) {
            // For example, "320x50" splits into "320" and "50" and gives AdSize(320, 50). trim
            // also accepts "320 x 50". A value without "x" fails at size[1], and the whole read
            // then returns null.
            String[] size = ((String) sizes.get(i)).split("x");
            adSizes[i] = new AdSize(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()));
        }
        ads.setSizes(adSizes);
        ads.setSections(new HashMap<String, AdsSectionItem>());
        for (Object section : (ArrayList<Object>) map.get("sections")) {
            AdsSectionItem item = readSection((HashMap<String, Object>) section);
            ads.addSection(item.getIdSection(), item);
        }
        return ads;
    }

    private AdsSectionItem readSection(HashMap<String, Object> map) {
        AdsSectionItem item = new AdsSectionItem();
        // Ids are lowercased here, so lookups by section id must use lowercase keys; a missing
        // sectionId throws and fails the whole read.
        item.setIdSection(((String) map.get("sectionId")).toLowerCase());
        item.setEnabled(Boolean.TRUE.equals(map.get("enable")));
        if (map.containsKey("positions")) {
            item.setPositions((ArrayList<Object>) map.get("positions"));
        }
        if (map.containsKey("sectionDetail")) {
            // sectionDetail is parsed by this same method, so a detail may hold its own
            // sectionDetail, nested to any depth.
            item.setAdsSectionDetailItem(readSection((HashMap<String, Object>) map.get("sectionDetail")));
        }
        return item;
    }

    public interface AsyncAdsReaderListener {
        void onSuccessfulExecuteAdReader(Ads ads);

        void onFailureExecuteAdReader();
    }
}
