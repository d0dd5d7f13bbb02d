/*
 * Fetches a birthday ranking in the background by filling a dated URL template, retrying with
 * earlier dates until a feed parses. doInBackground asks calculateUrl for up to MAX_ITERATION
 * dates, puts each in place of the YYYYMMDD token, and fetches it through downloadFeedAtUrl, which
 * hands the body to RankingParser. The first non-null result ends the loop. onPostExecute then
 * reports that item, or a failure, to the listener on the main thread.
 */
package com.valdavio.replicapp.dao.reader.asyncparsers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valdavio.replicapp.dao.model.ranking.RankingItem;
import com.valdavio.replicapp.utils.Reachability;
import com.valdavio.replicapp.utils.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class AsyncBirthdayReader extends AsyncTask<Object, Void, RankingItem> {

    Context appContext;

    AsyncBirthdayReaderListener listener;

    public AsyncBirthdayReader(AsyncBirthdayReaderListener listener, Context context) {
        this.listener = listener;
        this.appContext = context;
    }

    /**
     * Number of weekly dates tried: i runs from 0 to 4, so the anchor Saturday and the four
     * Saturdays before it are tried.
     */
    private static final int MAX_ITERATION = 5;

    @Override
    protected RankingItem doInBackground(Object... strings) {
        RankingItem mItems = null;
        try {
            if (Reachability.isOnline(appContext)) {
                for (int i = 0; i< MAX_ITERATION; i++) {
                    String lastMonday = calculateUrl(i, (int) strings[1], (int) strings[2], (int) strings[3]);

                    String url = ((String)strings[0]).replace("YYYYMMDD", lastMonday);
                    mItems = downloadFeedAtUrl(url);
                    Log.d("BIRTHDAY", "Busqueda " + i + ": " + url);

                    if (mItems != null) {
                        return mItems;
                    }
                }

            }
        } catch (Exception e){
            mItems = null;
        }

        return mItems;
    }

    @Override
    protected void onPostExecute(RankingItem elements) {
        if (elements != null) {
            listener.onBirthdaySuccessfulExecute(elements);
        } else {
            listener.onBirthdayFailureExecute();
        }
    }

    /**
     * Returns null when RequestHandler gives no connection, when the status is anything but 200,
     * or when parsing throws. The stream is closed in finally, and an IOException from that close
     * escapes to doInBackground.
     */
    private RankingItem downloadFeedAtUrl(String urlStr)  throws IOException, Exception {
        InputStream iStream = null;

        RankingItem mItems = null;

        try {

            HttpURLConnection urlConnection = RequestHandler.getConnection(urlStr);
            if (urlConnection == null) {

                return null;

            } else {

                int response = urlConnection.getResponseCode();
                if (response != HttpURLConnection.HTTP_OK) {
                    return mItems;
                }

                try {
                    iStream = new BufferedInputStream(urlConnection.getInputStream());

                    RankingParser parser = new RankingParser ();
                    mItems = parser.parseBirthday(iStream);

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

    // Returns, as yyyyMMdd, the Saturday on or before the given date (month is 0-based),
    // moved back by the given number of weeks.
    private String calculateUrl (int dosemanas, int anio, int mes, int dia) {

        // The English locale keeps the day names matching the literals below, whatever the device
        // language is.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        GregorianCalendar fecha = new GregorianCalendar(anio, mes, dia);
        String dayOfTheWeek = sdf.format(fecha.getTime());
        int semanaAjustada = 0;

        // The offset is the number of days back to the nearest Saturday on or before the date:
        // Saturday 0, Sunday 1, Monday 2, and so on up to Friday 6.
        if (dayOfTheWeek.equalsIgnoreCase("Monday")) {
            semanaAjustada=2;
        } else if (dayOfTheWeek.equalsIgnoreCase("Tuesday")) {
            semanaAjustada=3;
        } else if (dayOfTheWeek.equalsIgnoreCase("Wednesday")) {
            semanaAjustada=4;
        } else if (dayOfTheWeek.equalsIgnoreCase("Thursday")) {
            semanaAjustada=5;
        } else if (dayOfTheWeek.equalsIgnoreCase("Friday")) {
            semanaAjustada=6;
        } else if (dayOfTheWeek.equalsIgnoreCase("Saturday")) {
            semanaAjustada=0;
        } else if (dayOfTheWeek.equalsIgnoreCase("Sunday")) {
            semanaAjustada=1;
        }

        // Example: a Wednesday with dosemanas 1 gives 4 + 7 = 11 days back, which is the Saturday
        // of the week before.
        semanaAjustada = semanaAjustada + dosemanas*7;

        Calendar cal = Calendar.getInstance();
        cal.set(anio, mes, dia);
        // Subtracting from DAY_OF_YEAR lets Calendar roll into the previous month or year when the
        // offset crosses that boundary.
        cal.add(Calendar.DAY_OF_YEAR, -semanaAjustada);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date lastMonday = new Date(cal.getTimeInMillis());
        String lastMondaySt = sdf2.format(lastMonday);

        return lastMondaySt;
    }

    public interface AsyncBirthdayReaderListener {
        void onBirthdaySuccessfulExecute(RankingItem elements);
        void onBirthdayFailureExecute();
    }

}
