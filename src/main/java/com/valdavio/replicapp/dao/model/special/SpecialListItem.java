/*
 * Holds one row of the specials list as plain strings, delivered in a list through
 * SpecialsDAO.onSuccessfulExecuteSpecialsListReader. Every field defaults to "", so a value
 * missing from the feed reads as an empty string rather than null. Unlike Special it is not
 * Serializable.
 */
package com.valdavio.replicapp.dao.model.special;

/**
 * One entry of the specials list feed: urlXml is the special's own feed.
 */
public class SpecialListItem {

    private String urlXml = "";
    private String name = "";
    private String title = "";
    private String subtitle = "";
    /**
     * Both effective dates are kept as unparsed text; nothing here parses or compares them, so a
     * start date later than the end date is accepted as is.
     */
    private String effectiveStartDate = "";
    private String effectiveEndDate = "";
    /**
     * url, urlIos and urlAndroid are independent per-platform links, separate from urlXml, and
     * none of them is checked for being a well-formed URL.
     */
    private String url = "";
    private String urlIos = "";
    private String urlAndroid = "";
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String specialType = "";
    private String urlPicture = "";

    public String getUrlXml() {
        return urlXml;
    }

    public void setUrlXml(String urlXml) {
        this.urlXml = urlXml;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getEffectiveStartDate() {
        return effectiveStartDate;
    }

    public void setEffectiveStartDate(String effectiveStartDate) {
        this.effectiveStartDate = effectiveStartDate;
    }

    public String getEffectiveEndDate() {
        return effectiveEndDate;
    }

    public void setEffectiveEndDate(String effectiveEndDate) {
        this.effectiveEndDate = effectiveEndDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlIos() {
        return urlIos;
    }

    public void setUrlIos(String urlIos) {
        this.urlIos = urlIos;
    }

    public String getUrlAndroid() {
        return urlAndroid;
    }

    public void setUrlAndroid(String urlAndroid) {
        this.urlAndroid = urlAndroid;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }
}
