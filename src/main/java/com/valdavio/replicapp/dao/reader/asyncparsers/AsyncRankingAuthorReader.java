/*
 * Fetches an artist detail XML document off the UI thread and hands the parsed Artist to a
 * listener. The caller runs the task with the artist key as its first argument. doInBackground
 * checks connectivity, builds the feed address from that key and passes it to downloadFeedAtUrl.
 * That method opens the connection through RequestHandler and parses a 200 response with
 * RankingParser.authorParse. Any failure along that path ends as a null Artist, and onPostExecute
 * turns null into the failure callback and anything else into the success callback. calculateUrl
 * separately derives a yyyyMMdd string for a past Saturday from the current clock.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;

import com.valdavio.replicapp.dao.model.ranking.Artist;
import com.valdavio.replicapp.utils.CrashlyticsUtils;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AsyncRankingAuthorReader extends AsyncTask<String, Void, Artist> {

    /**
     * Receives one callback per run, on the UI thread; onPostExecute calls it unconditionally, so
     * a listener must be supplied.
     */
    AsyncRankingAuthorReaderListener listener;
    Context appContext;

    public AsyncRankingAuthorReader(AsyncRankingAuthorReaderListener listener, Context context) {
        this.listener = listener;
        appContext = context;
    }

    @Override
    protected Artist doInBackground(String... params) {
        // contruir la url http://urotrosfiles.media.streamtheworld.com/otrosfiles/artistcue/AUTOR.xml

        Artist ranking = null;
        try {

            //check if there is connectivity
            if (Reachability.isOnline(appContext)) {
                // params[0] is inserted as-is between the fixed folder and the .xml suffix, so the
                // key must already be usable inside a URL path.
                String url = "http://urotrosfiles.media.streamtheworld.com/otrosfiles/artistcue/" + params[0] + ".xml";
                ranking = downloadFeedAtUrl(url);
            }


        } catch (Exception e) {

        }
        // Stays null when offline or when anything thrown above is swallowed, and onPostExecute
        // reports that as failure.
        return ranking;

    }

    @Override
    protected void onPostExecute(Artist result) {

        if (result != null) {
            listener.onSuccessfulRankingAuthorExecute(result);
        } else {
            listener.onFailureRankingAuthorExecute();
        }


    }

    public interface AsyncRankingAuthorReaderListener {

        void onSuccessfulRankingAuthorExecute(Artist ranking);

        void onFailureRankingAuthorExecute();

    }


    // Downloads XML from URL and parses it
    private Artist downloadFeedAtUrl(String myurl) throws IOException, Exception {

        InputStream is = null;

        HttpURLConnection conn = null;

        Artist artist = null;

        try {


            conn = RequestHandler.getConnection(myurl);

            // Returning here also skips the error report below; the finally block still runs but
            // has no stream to close.
            if (conn == null)
                return null;

            if (conn.getResponseCode() == 200) {

                is = new BufferedInputStream(conn.getInputStream());

                RankingParser mRankingParser = new RankingParser();

                artist = mRankingParser.authorParse(is);
            }

            // Null here covers both a non-200 status and a parse that produced nothing; the report
            // sits in its own try so a failure while reporting is only logged.
            if (artist == null) {

                try {
                    CrashlyticsUtils.reportScreenError(appContext, myurl, "topchart_detalle");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Only the stream is closed; an IOException from close propagates out of this method
            // and is swallowed by doInBackground.
            if (is != null)
                is.close();
        }

        return artist;
    }

    private String calculateUrl(int iterationNumber) {
        String returnUrl = "";
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);

        Date d = new Date();
        String dayOfTheWeek = sdf.format(d);

        int restaMonday;
        // Maps today's weekday to the number of days back to the latest Saturday on or before
        // today: Saturday 0, Sunday 1, Monday 2 up to Friday 6. The English locale keeps the day
        // names comparable whatever the device language is.
        if (dayOfTheWeek.equalsIgnoreCase("Monday")) {
            restaMonday = 2;
        } else if (dayOfTheWeek.equalsIgnoreCase("Tuesday")) {
            restaMonday = 3;
        } else if (dayOfTheWeek.equalsIgnoreCase("Wednesday")) {
            restaMonday = 4;
        } else if (dayOfTheWeek.equalsIgnoreCase("Thursday")) {
            restaMonday = 5;
        } else if (dayOfTheWeek.equalsIgnoreCase("Friday")) {
            restaMonday = 6;
        } else if (dayOfTheWeek.equalsIgnoreCase("Saturday")) {
            restaMonday = 0;
        } else if (dayOfTheWeek.equalsIgnoreCase("Sunday")) {
            restaMonday = 1;
        } else {
            restaMonday = 0;
        }

        //Sumar los dias de la semana anterior.
        restaMonday += (7 * iterationNumber);


        Calendar calendar = Calendar.getInstance();
        // Calendar arithmetic on DAY_OF_YEAR rolls across month and year boundaries, so the
        // formatted date stays a valid yyyyMMdd value.
        calendar.add(Calendar.DAY_OF_YEAR, -restaMonday);
        SimpleDateFormat sdfEnd = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);


        Date day = new Date(d.getTime() - restaMonday * 24 * 60 * 60 * 1000);

        System.out.println(sdfEnd.format(day));


        returnUrl = sdfEnd.format(new Date(calendar.getTimeInMillis()));

        return returnUrl;
    }
}
