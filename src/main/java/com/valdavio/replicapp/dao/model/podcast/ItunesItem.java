/*
 * Holds the iTunes block of a podcast programme: author, email, category, identifier, URL and
 * image URL. Each PodcastProgram owns one, built eagerly, and PodcastProgram's FeaturedItem
 * constructor writes only its image URL.
 */
package com.valdavio.replicapp.dao.model.podcast;

import java.io.Serializable;

/**
 * The ITunes block of a podcast programme.
 */
public class ItunesItem implements Serializable {

    /**
     * A fixed UID; this object is serialized inside its PodcastProgram, so PodcastProgram streams
     * depend on it too.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All fields start as "", so a programme built from a FeaturedItem reads "" for everything
     * except imageUrl.
     */
    private String author = "";
    private String email = "";
    private String category = "";
    private String identifier = "";
    private String url = "";
    /**
     * The only field that PodcastProgram(FeaturedItem) sets.
     */
    private String imageUrl = "";

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
