/*
 * Holds one entry of the galleries feed: a title, a cover picture, and the URL of the photo feed
 * that lists the gallery's PhotoItems. It is Serializable, so an entry can be handed to the screen
 * that loads the photos.
 */
package com.valdavio.replicapp.dao.model.picture;

import java.io.Serializable;

/**
 * One photo gallery of the galleries feed: urlXml is its photo feed.
 */
public class Gallery implements Serializable {

    /**
     * A fixed UID for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields start as "", so a missing tag reads as empty.
     */
    private String title = "";
    private String urlPicture = "";
    private String urlXml = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlPicture() {
        return urlPicture;
    }

    public void setUrlPicture(String urlPicture) {
        this.urlPicture = urlPicture;
    }

    public String getUrlXml() {
        return urlXml;
    }

    public void setUrlXml(String urlXml) {
        this.urlXml = urlXml;
    }
}
