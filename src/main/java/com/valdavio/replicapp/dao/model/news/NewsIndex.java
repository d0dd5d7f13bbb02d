/*
 * Holds one entry of the news index feed: a name, a title, a subtitle, a picture, a validity
 * window and the URL of the news feed that the entry opens. It is Serializable, so an entry can
 * travel between components. The index parser calls the setters, and the screens use urlXml to
 * load the entry's own feed.
 */
package com.valdavio.replicapp.dao.model.news;

import java.io.Serializable;

/**
 * One entry of the news index feed (Elementos/NEWS): urlXml is the news feed it points to.
 */
public class NewsIndex implements Serializable {

    /**
     * A fixed UID, so serialized entries stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields start as "", so a tag missing from the feed reads as empty rather than null.
     */
    private String urlXml = "";
    private String name = "";
    private String title = "";
    private String subtitle = "";
    /**
     * The start and end of validity are kept as the raw feed text. No format is checked or parsed
     * here, so anything that compares dates has to parse them itself and handle "".
     */
    private String effectiveStartDate = "";
    private String effectiveEndDate = "";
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

    public String getUrlPicture() {
        return urlPicture;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }
}
