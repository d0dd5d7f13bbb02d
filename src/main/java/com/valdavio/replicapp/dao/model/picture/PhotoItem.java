/*
 * Holds one photo of a gallery's photo feed: title, image URL, description, link and enclosure
 * URL, each stored as text. It is Serializable, so a list of photos can be passed to a viewer
 * screen.
 */
package com.valdavio.replicapp.dao.model.picture;

import java.io.Serializable;

/**
 * One photo of a gallery's photo feed: url is the image.
 */
public class PhotoItem implements Serializable {

    /**
     * A fixed UID for Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields start as "", so a tag missing from the feed reads as empty.
     */
    private String title = "";
    private String url = "";
    private String description = "";
    private String link = "";
    /**
     * Stored apart from url; nothing here fills one from the other.
     */
    private String enclosureUrl = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getEnclosureUrl() {
        return enclosureUrl;
    }

    public void setEnclosureUrl(String enclosureUrl) {
        this.enclosureUrl = enclosureUrl;
    }
}
