/*
 * Adds a live broadcast's stream and image URLs, display flags and date fields to Program, and
 * answers timing questions against the device clock. isCurrentlyLive, preferentialShouldAppear and
 * liveEventIsExpired read getStart and getEnd from Program and compare them with a new Date taken
 * on each call, so their answers change as time passes and are never stored. The live window opens
 * five minutes before the start. The highlighted window opens fifteen minutes before the start,
 * but only when the outstanding flag is set.
 */
package com.valdavio.replicapp.dao.model.liveevent;

import com.valdavio.replicapp.dao.model.grid.Program;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LiveEvent extends Program implements Serializable {


    private static final long serialVersionUID = 1L;

    private boolean audioContentType = false;
    private boolean streaming = false;
    private String urlHttp = "";
    private String urlRstp = "";
    private String urlImg = "";
    private String urlHeader = "";
    private String urlLive = "";
    private String urlComingSoon = "";
    /**
     * Defaults to the moment of construction; none of the timing checks read it, they use
     * Program's start and end instead.
     */
    private Date date = new Date();
    private String stringDate = "";

    private boolean isMainStreaming = false;

    private boolean isOutstanding = false;

    public boolean isAudioContentType() {
        return audioContentType;
    }

    public void setAudioContentType(boolean audioContentType) {
        this.audioContentType = audioContentType;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public String getUrlHttp() {
        return urlHttp;
    }

    public void setUrlHttp(String urlHttp) {
        this.urlHttp = urlHttp;
    }

    public String getUrlRstp() {
        return urlRstp;
    }

    public void setUrlRstp(String urlRstp) {
        this.urlRstp = urlRstp;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getUrlHeader() {
        return urlHeader;
    }

    public void setUrlHeader(String urlHeader) {
        this.urlHeader = urlHeader;
    }

    public String getUrlLive() {
        return urlLive;
    }

    public void setUrlLive(String urlLive) {
        this.urlLive = urlLive;
    }

    public String getUrlComingSoon() {
        return urlComingSoon;
    }

    public void setUrlComingSoon(String urlComingSoon) {
        this.urlComingSoon = urlComingSoon;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getStringDate() {
        return stringDate;
    }

    public void setStringDate(String stringDate) {
        this.stringDate = stringDate;
    }

    public boolean isMainStreaming() {
        return isMainStreaming;
    }

    public void setMainStreaming(boolean mainStreaming) {
        isMainStreaming = mainStreaming;
    }


    public boolean isCurrentlyLive() {

        Date currentDate = new Date();

        // Moves the start back five minutes through a Calendar in the default time zone: for a
        // start of 20:00 the window opens at 19:55, so at 19:57 this returns true.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(getStart());
        calendar.add(Calendar.MINUTE,  - 5);
        Date startDate = calendar.getTime();
        // Both bounds are strict, so at exactly 19:55 or exactly at the end time the result is
        // false.
        return (currentDate.after(startDate) && currentDate.before(getEnd()));

    }

    public boolean isOutstanding() {
        return isOutstanding;
    }

    public void setOutstanding(boolean outstanding) {
        isOutstanding = outstanding;
    }

    public boolean preferentialShouldAppear() {
        boolean outstanding = false;

        if (isOutstanding) {

            Date actualDate = new Date();

            // 15 * 60 * 1000 is 900000 ms, well within int range; a start of 20:00 gives 19:45.
            Date providentDate = new Date(this.getStart().getTime() - 15 * 60 * 1000); // 15 min before the start time


            // Strict on both sides, so the item stops appearing exactly at the end time; when the
            // flag is unset the method returns false without reading start or end.
            if (actualDate.before(this.getEnd()) && actualDate.after(providentDate)) {
                outstanding = true;
            }

        }

        return outstanding;
    }

    public boolean liveEventIsExpired() {


        Date currentDate = new Date();
        // A null end makes this false, so an event without an end time never counts as expired;
        // this is the only check here that guards against null.
        return this.getEnd() != null && currentDate.after(this.getEnd());
    }
}
