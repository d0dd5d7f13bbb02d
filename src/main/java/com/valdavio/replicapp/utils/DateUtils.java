/*
 * Converts dates between a named GMT zone and the device zone, turns a numeric hour offset held in
 * text into a zone id, and tells whether today is a weekend. A single shared instance caches the
 * raw offset of the last zone name it was given, so getTimeForGMT looks up that offset again only
 * when the name changes.
 */
package com.valdavio.replicapp.utils;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    /**
     * Set once, from the Context given to the first getInstance call; later calls ignore their
     * argument.
     */
    private Context mContext;

    private String dateGMT = "";
    private int lastGMTOffset = 0;

    private static DateUtils sInstance = null;

    public static synchronized DateUtils getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DateUtils();
            sInstance.mContext = ctx;
            sInstance.init();
        }
        return sInstance;
    }


    private void init(){
    }

    public Date getTimeForGMT(Date date, String dateGMT) {
        Date adjustedDate;
        // The zone lookup and offset caching run only when the name differs, ignoring case, from
        // the cached one.
        if (!dateGMT.equalsIgnoreCase(this.dateGMT)) {
            Calendar mCalendar = new GregorianCalendar(TimeZone.getTimeZone(dateGMT));
            TimeZone mTimeZone = mCalendar.getTimeZone();
            lastGMTOffset = mTimeZone.getRawOffset();

            Log.d("SCROLL", "GMT offset is " + TimeUnit.HOURS.convert(lastGMTOffset, TimeUnit.MILLISECONDS) + " hours");
            this.dateGMT = dateGMT;
        }

        Calendar currentCalendar = Calendar.getInstance();
        TimeZone currentTimeZone = currentCalendar.getTimeZone();
        // getDSTSavings gives the zone's daylight amount whether or not daylight time is in effect
        // right now.
        int localGmtOffset = currentTimeZone.getRawOffset()+currentTimeZone.getDSTSavings();
        int offset = localGmtOffset - lastGMTOffset;

        if (!dateGMT.equalsIgnoreCase(this.dateGMT)) {
            adjustedDate = new Date(date.getTime() + offset);
        } else {
            adjustedDate = new Date(date.getTime());
        }

        return adjustedDate;
    }

    public String getGMTFromOffset(String timezone) {

        // For "2" the result is "GMT+2" and for "-3" it is "GMT-3"; null, empty or non-numeric
        // text yields this default.
        String GMT = "GMT+1";

        if (timezone != null && !timezone.equalsIgnoreCase("")) {
            try {
                int timezoneOffset = Integer.valueOf(timezone);
                String offsetString = "";
                if (timezoneOffset >= 0)
                    offsetString = "+";

                GMT = "GMT" + offsetString + String.valueOf(timezoneOffset);

            } catch (NumberFormatException e) {
                return GMT;
            }
        }

        return GMT;
    }

    public static boolean isWeekend(){
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }else{
            return false;
        }
    }
}
