/*
 * Holds one station's settings as a mutable bean: identifiers, location, stream addresses, colour
 * strings, live-event and logging values, update values, a notification map, low-delay settings
 * and the ordered list of StationItem sections. Nothing is computed here; values arrive through
 * setters and are read back through getters. Every String field starts as "", so a String getter
 * returns null only after a caller has stored null. The notification map is the exception: it
 * starts null and must be supplied through setMapNotifications before setPairSectionsNotifications
 * is called.
 */
package com.valdavio.replicapp.dao.model.settings;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * There is only the implicit no-argument constructor, so every value comes from the field
 * initializers until a setter runs.
 */
public class StationConfigurationDetail {

    private String name = "";
    private String productId = "";
    private String markId = "";
    private String mediaId = "";
    private String country = "";
    private String city = "";
    /**
     * Coordinates are kept as text, with no parsing or range check here, so any string, including
     * one that is not a number, is stored as given.
     */
    private String gpsLatitude = "";
    private String gpsLongitude = "";
    private String mount = "";
    /**
     * Stream addresses are not validated as URLs; each stays "" until a setter stores another
     * value.
     */
    private String urlAAC = "";
    private String urlMP3 = "";
    private String urlIsNowPlaying = "";
    /**
     * Colours are plain strings with no format check, so a malformed colour is only noticed by
     * whatever code reads it.
     */
    private String generalTextColor1 = "";
    private String generalTextColor2 = "";
    private String generalTextColor3 = "";
    private String generalBackgroundColor1 = "";
    private String generalBackgroundColor2 = "";
    private String playerTextColor1 = "";
    private String playerTextColor2 = "";
    private String playerTextColor3 = "";
    private String scribbleLiveId = "";
    private String scribbleLiveToken = "";
    private String notificationsTag = "";
    private String liveEventsURL = "";

    /**
     * These flags are Strings rather than booleans, so any reader of them decides how "" or an
     * unexpected value is treated.
     */
    private String logTrustKeepAlive = "";
    private String logTrustEnabled = "";
    private String cookieMobileUrl = "";
    private String vForze = "";
    private String vRecom = "";
    private String urlUpdate = "";
    private String forzeMessage = "";
    private String recomMessage = "";

    /**
     * LinkedHashMap keeps keys in insertion order, so iterating the map follows the order in which
     * pairs were added.
     */
    private LinkedHashMap<String, String> mapNotifications = null;

    /**
     * Both ints default to 0 when never set, and nothing here keeps defaultLowDelayValue within
     * maxLowDelayValue; any int, negative included, is stored as given.
     */
    private int defaultLowDelayValue;
    private int maxLowDelayValue;
    private String lowDelayUrl = "";

    /**
     * Starts as an empty list, so getItems never returns null unless setItems was given null; list
     * order is the order items were added.
     */
    private ArrayList<StationItem> items = new ArrayList<StationItem>();
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public String getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public String getMount() {
        return mount;
    }

    public void setMount(String mount) {
        this.mount = mount;
    }

    public String getUrlAAC() {
        return urlAAC;
    }

    public void setUrlAAC(String urlAAC) {
        this.urlAAC = urlAAC;
    }

    public String getUrlMP3() {
        return urlMP3;
    }

    public void setUrlMP3(String urlMP3) {
        this.urlMP3 = urlMP3;
    }

    public String getUrlIsNowPlaying() {
        return urlIsNowPlaying;
    }

    public void setUrlIsNowPlaying(String urlIsNowPlaying) {
        this.urlIsNowPlaying = urlIsNowPlaying;
    }

    public String getGeneralTextColor1() {
        return generalTextColor1;
    }

    public void setGeneralTextColor1(String generalTextColor1) {
        this.generalTextColor1 = generalTextColor1;
    }

    public String getGeneralTextColor2() {
        return generalTextColor2;
    }

    public void setGeneralTextColor2(String generalTextColor2) {
        this.generalTextColor2 = generalTextColor2;
    }

    public String getGeneralTextColor3() {
        return generalTextColor3;
    }

    public void setGeneralTextColor3(String generalTextColor3) {
        this.generalTextColor3 = generalTextColor3;
    }

    public String getGeneralBackgroundColor1() {
        return generalBackgroundColor1;
    }

    public void setGeneralBackgroundColor1(String generalBackgroundColor1) {
        this.generalBackgroundColor1 = generalBackgroundColor1;
    }

    public String getGeneralBackgroundColor2() {
        return generalBackgroundColor2;
    }

    public void setGeneralBackgroundColor2(String generalBackgroundColor2) {
        this.generalBackgroundColor2 = generalBackgroundColor2;
    }

    public String getPlayerTextColor1() {
        return playerTextColor1;
    }

    public void setPlayerTextColor1(String playerTextColor1) {
        this.playerTextColor1 = playerTextColor1;
    }

    public String getPlayerTextColor2() {
        return playerTextColor2;
    }

    public void setPlayerTextColor2(String playerTextColor2) {
        this.playerTextColor2 = playerTextColor2;
    }

    public String getPlayerTextColor3() {
        return playerTextColor3;
    }

    public void setPlayerTextColor3(String playerTextColor3) {
        this.playerTextColor3 = playerTextColor3;
    }

    public String getScribbleLiveId() {
        return scribbleLiveId;
    }

    public void setScribbleLiveId(String scribbleLiveId) {
        this.scribbleLiveId = scribbleLiveId;
    }

    public String getScribbleLiveToken() {
        return scribbleLiveToken;
    }

    public void setScribbleLiveToken(String scribbleLiveToken) {
        this.scribbleLiveToken = scribbleLiveToken;
    }

    public String getNotificationsTag() {
        return notificationsTag;
    }

    public void setNotificationsTag(String notificationsTag) {
        this.notificationsTag = notificationsTag;
    }

    public String getLiveEventsURL() {
        return liveEventsURL;
    }

    public void setLiveEventsURL(String liveEventsURL) {
        this.liveEventsURL = liveEventsURL;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the result changes this
     * object's items directly.
     */
    public ArrayList<StationItem> getItems() {
        return items;
    }

    /**
     * Stores the reference it is given, so later changes to the caller's list show up here as
     * well.
     */
    public void setItems(ArrayList<StationItem> items) {
        this.items = items;
    }

    public void setLogTrustKeepAlive(String logTrustKeepAlive) {
        this.logTrustKeepAlive = logTrustKeepAlive;
    }

    public String getLogTrustKeepAlive() {
        return logTrustKeepAlive;
    }

    public void setLogTrustEnabled(String logTrustEnabled) {
        this.logTrustEnabled = logTrustEnabled;
    }

    public String getLogTrustEnabled() {
        return logTrustEnabled;
    }

    public void setCookieMobileUrl(String cookieMobileUrl) {
        this.cookieMobileUrl = cookieMobileUrl;
    }

    public String getCookieMobileUrl() {
        return cookieMobileUrl;
    }

    public void setVForze(String vForze) {
        this.vForze = vForze;
    }

    public String getVForze() {
        return vForze;
    }

    public void setvRecom(String vRecom) {
        this.vRecom = vRecom;
    }

    public String getVRecom() {
        return vRecom;
    }

    public void setUrlUpdate(String url) {
        this.urlUpdate = url;
    }

    public String getUrlUpdate() {
        return urlUpdate;
    }

    public void setForzeMessage(String forzeMessage) {
        this.forzeMessage = forzeMessage;
    }

    public String getForzeMessage() {
        return forzeMessage;
    }

    public void setRecomMessage(String recomMessage) {
        this.recomMessage = recomMessage;
    }

    public String getRecomMessage() {
        return recomMessage;
    }

    /**
     * Adds a pair only when the key is absent, so the first value for a key wins: adding ("a",
     * "1") and then ("a", "2") leaves "a" mapped to "1". Calling this while the map is still null
     * throws NullPointerException.
     */
    public void setPairSectionsNotifications(String key, String value) {
        if (!mapNotifications.containsKey(key)) {
            mapNotifications.put(key, value);
        }
    }

    public LinkedHashMap<String, String> getNotificationsMap() {
        return mapNotifications;
    }

    /**
     * Keeps the given map instance itself, raw-typed, so its key and value types are not checked
     * at compile time; getNotificationsMap returns this same instance.
     */
    public void setMapNotifications(LinkedHashMap map) {
        this.mapNotifications = map;
    }

    public int getDefaultLowDelayValue() {
        return defaultLowDelayValue;
    }

    public void setDefaultLowDelayValue(int value) {
        this.defaultLowDelayValue = value;
    }

    public int getMaxLowDelayValue() {
        return maxLowDelayValue;
    }

    public void setMaxLowDelayValue(int value) {
        this.maxLowDelayValue = value ;
    }

    public String getLowDelayUrl() {
        return lowDelayUrl;
    }

    /**
     * Stored as given with no URL check; it stays "" until set.
     */
    public void setLowDelayUrl(String value) {
        this.lowDelayUrl = value;
    }
}
