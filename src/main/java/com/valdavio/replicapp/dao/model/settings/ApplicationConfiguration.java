/*
 * Mutable description of one configuration entry: identifying strings, a config URL, a kind taken
 * from ApplicationConfigType and a list of StationConfiguration objects. Nothing is validated or
 * derived, and each setter stores exactly what it receives.
 */
package com.valdavio.replicapp.dao.model.settings;

import java.util.ArrayList;

public class ApplicationConfiguration {
    private String name="";
    private String markId="";
    private String productId="";
    private String mediaId="";
    private String country="";
    private String urlConfig="";
    /**
     * Defaults to APPLICATION; it is read and written through getApplicationConfigType and
     * setApplicationConfigType rather than through accessors named after the field.
     */
    private ApplicationConfigType type=ApplicationConfigType.APPLICATION;
    /**
     * Starts as an empty list, so getStations never returns null unless setStations has been given
     * null.
     */
    private ArrayList<StationConfiguration> stations = new ArrayList<StationConfiguration>();

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getMarkId() {
        return markId;
    }
    public void setMarkId(String markId) {
        this.markId = markId;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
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
    public String getUrlConfig() {
        return urlConfig;
    }
    public void setUrlConfig(String urlConfig) {
        this.urlConfig = urlConfig;
    }
    /**
     * Returns the list itself, so adding to or clearing the result changes this configuration.
     */
    public ArrayList<StationConfiguration> getStations() {
        return stations;
    }
    public void setStations(ArrayList<StationConfiguration> stations) {
        this.stations = stations;
    }

    public void setApplicationConfigType(ApplicationConfigType type) {
        this.type = type;
    }

    public ApplicationConfigType getApplicationConfigType() {
        return type;
    }
}
