/*
 * Downloads the ranking list, trying one day after another back from yesterday until a date yields
 * a parsed list. doInBackground reads the base address for section "3" from RemoteConfigDAO and
 * has calculateUrl produce a yyyyMMdd string. It substitutes that string for the YYYYMMDD
 * placeholder and calls downloadFeedAtUrl, stopping at the first non-null result or after
 * MAX_ITERATION tries. calculateUrl steps back through the dayIteration field rather than its
 * arguments, so the attempts advance only because each call increments that counter. onPostExecute
 * sends a non-null list to the success callback and null to the failure callback.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.dao.reader.RemoteConfigDAO;
import com.valdavio.replicapp.utils.CrashlyticsUtils;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;
import com.brivalor.net.streaming.proxy.utils.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AsyncRankingReader extends AsyncTask<Object, Void, ArrayList<RankingItem>> {

    /**
     * Upper bound on attempts; with dayIteration starting at 0, the oldest date tried is eight
     * days before today.
     */
    private static final int MAX_ITERATION = 8;
    AsyncRankingReaderListener listener;
    Context appContext;
    /**
     * Days back from today for the next attempt, mutated by calculateUrl on the background thread;
     * an AsyncTask instance runs only once, so it starts from 0 for each run.
     */
    private int dayIteration = 0;

    public AsyncRankingReader(AsyncRankingReaderListener listener, Context context) {
        this.listener = listener;
        appContext = context;
    }

    @Override
    protected ArrayList<RankingItem> doInBackground(Object... params) {

        ArrayList<RankingItem> ranking = null;
        try {

            //check if there is connectivity
            if (Reachability.isOnline(appContext)) {
                for (int cont = 0; cont < MAX_ITERATION; cont++) {
                    //hacer un loop para seguirle buscando resultados
                    Date objDate = (Date) params[0];
                    String baseUrl = RemoteConfigDAO.getInstance().getServiceUrlForSection("3");
                    String stringDate = calculateUrl(cont, objDate);
                    // If the configured address lacks the YYYYMMDD token, every attempt requests
                    // the same address.
                    String urlString = baseUrl.replace("YYYYMMDD", stringDate);
                    // loop back all ranking drawer dates till fixed iteration
                    ranking = downloadFeedAtUrl(urlString);

                    // A non-null list ends the search; null means that date had no usable feed, so
                    // the loop moves on to the previous day.
                    if(ranking!=null){
                        return ranking;
                    }

                }

            }


        } catch (Exception e) {
            // Covers failures outside downloadFeedAtUrl, such as the Date cast, the config lookup
            // or a close error, and abandons the remaining dates.
            ranking = null;
        }
        return ranking;

    }

    @Override
    protected void onPostExecute(ArrayList<RankingItem> result) {

        if (result != null) {
            listener.onSuccessfulExecute(result);
        } else {
            listener.onFailureExecute();
        }


    }

    public interface AsyncRankingReaderListener {

        void onSuccessfulExecute(ArrayList<RankingItem> ranking);

        void onFailureExecute();

    }


    // Downloads XML from URL and parses it
    private ArrayList<RankingItem> downloadFeedAtUrl(String myurl) throws IOException, Exception {

        InputStream is = null;

        HttpURLConnection conn = null;

        ArrayList<RankingItem> ranking = null;

        try {


            conn = RequestHandler.getConnection(myurl);

            if (conn == null)
                return null;

            if (conn.getResponseCode() == 200) {

                is = new BufferedInputStream(conn.getInputStream());

                RankingParser mRankingParser = new RankingParser();

                ranking = mRankingParser.parse(is);
            }


            if(ranking == null) {
                // Reported for each failing date, so one run can send up to MAX_ITERATION reports.
                CrashlyticsUtils.reportScreenError(appContext, myurl, "topchart_portada");
            }

            Log.d("AsyncRankingReader", "ResponseCode: " + conn.getResponseCode());


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one from reporting or logging after a successful parse,
            // discards the list so the caller moves to the next date.
            ranking = null;

        } finally {
            if (is != null)
                is.close();
        }

        return ranking;
    }

    private String calculateUrl(int iterationNumber, Date objDate) {
        String returnUrl = "";

        Calendar calendar = Calendar.getInstance();
        // each call goes one more day back from today
        dayIteration += 1;
        // The first call gives yesterday and the eighth gives eight days ago; Calendar rolls over
        // month and year boundaries.
        calendar.add(Calendar.DAY_OF_YEAR, -dayIteration);
        SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);


        returnUrl = sdfEnd.format(new Date(calendar.getTimeInMillis()));

        return returnUrl;
    }
}
