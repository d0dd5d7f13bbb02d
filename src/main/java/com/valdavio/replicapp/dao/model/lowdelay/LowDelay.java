/*
 * Carries the same stream URLs, flags and date fields as LiveEvent on top of Program, plus a mount
 * string, and answers whether the program is live or finished by comparing Program's start and end
 * with a new Date on each call. Unlike LiveEvent, the live window here opens exactly at the start
 * with no lead time, and there is no outstanding flag or highlight window.
 */
package com.valdavio.replicapp.dao.model.lowdelay;

import com.valdavio.replicapp.dao.model.grid.Program;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LowDelay extends Program implements Serializable {


    private static final long serialVersionUID = 1L;

    private boolean audioContentType = false;
    private boolean streaming = false;
    private String urlHttp = "";
    private String urlRstp = "";
    private String urlImg = "";
    private String urlHeader = "";
    private String urlLive = "";
    private String urlComingSoon = "";
    private Date date = new Date();
    private String stringDate = "";
    private boolean isMainStreaming = false;
    /**
     * Defaults to an empty string, like every URL field, so readers get "" rather than null until
     * a value is set.
     */
    private String mount = "";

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

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }


    public boolean isCurrentlyLive() {

        Date currentDate = new Date();

        // The Calendar round trip applies no offset, so startDate equals getStart(); for a start
        // of 20:00 the result is false at 19:58 and true at 20:01.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTime(getStart());
        Date startDate = calendar.getTime();

        // Both comparisons are strict, so exactly at the start or exactly at the end the program
        // is not reported live.
        return (currentDate.after(startDate) && currentDate.before(getEnd()));

    }


    public boolean liveEventIsExpired() {


        Date currentDate = new Date();
        // A null end yields false, so a program without an end time is never reported as expired.
        return this.getEnd() != null && currentDate.after(this.getEnd());
    }


}
