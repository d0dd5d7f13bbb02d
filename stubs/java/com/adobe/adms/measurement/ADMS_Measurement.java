/*
 * Stand-in for com.adobe.adms.measurement.ADMS_Measurement (Adobe AppMeasurement 3.x for Android),
 * which no package registry serves (the served Adobe Mobile library is the later com.adobe.mobile
 * API). It holds the variables the app sets, as the real tracker does, and sends nothing: track
 * and trackLink write the variables to the local log when debug logging is on.
 */
package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement {

    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement sharedInstance;

    private boolean debugLogging;
    private String reportSuiteIDs;
    private String trackingServer;
    private String currencyCode;
    private String channel;
    private String appState;
    private String appSection;
    private String events;
    private String linkTrackVars;
    private String linkTrackEvents;
    private final Map<Integer, String> props = new TreeMap<Integer, String>();
    private final Map<Integer, String> evars = new TreeMap<Integer, String>();
    private final Map<Integer, String> hiers = new TreeMap<Integer, String>();

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ADMS_Measurement();
        }
        return sharedInstance;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void setReportSuiteIDs(String reportSuiteIDs) {
        this.reportSuiteIDs = reportSuiteIDs;
    }

    public void setTrackingServer(String trackingServer) {
        this.trackingServer = trackingServer;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public String getAppState() {
        return appState;
    }

    public void setAppSection(String appSection) {
        this.appSection = appSection;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getEvents() {
        return events;
    }

    public void setProp(int index, String value) {
        props.put(index, value);
    }

    public String getProp(int index) {
        return props.get(index);
    }

    public void setEvar(int index, String value) {
        evars.put(index, value);
    }

    public void setHier(int index, String value) {
        hiers.put(index, value);
    }

    public void setLinkTrackVars(String linkTrackVars) {
        this.linkTrackVars = linkTrackVars;
    }

    public void setLinkTrackEvents(String linkTrackEvents) {
        this.linkTrackEvents = linkTrackEvents;
    }

    /** Clears the page variables; the configuration (suites, server, currency) stays. */
    public void clearVars() {
        channel = null;
        appState = null;
        appSection = null;
        events = null;
        linkTrackVars = null;
        linkTrackEvents = null;
        props.clear();
        evars.clear();
        hiers.clear();
    }

    public void track() {
        if (debugLogging) {
            Log.d(TAG, "track " + describe());
        }
    }

    /**
     * linkURL, contextData and variables are ignored in this stub, and nothing leaves the device.
     * In the real AppMeasurement library, trackLink sends a link-tracking hit built from these
     * values to the tracking server.
     */
    public void trackLink(String linkURL, String linkType, String linkName, Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
        if (debugLogging) {
            Log.d(TAG, "trackLink " + linkType + " " + linkName + " vars=" + linkTrackVars + " events=" + linkTrackEvents + " " + describe());
        }
    }

    private String describe() {
        return "suites=" + reportSuiteIDs + " server=" + trackingServer + " currency=" + currencyCode
                + " channel=" + channel + " state=" + appState + " section=" + appSection + " events=" + events
                + " props=" + props + " evars=" + evars + " hiers=" + hiers;
    }
}
