/*
 * Serializable tile model, so a whole item can travel in a Bundle, as the "featuredItem" argument
 * does. The strings start as "", so unset values read as empty.
 */
package com.valdavio.replicapp.dao.model.featured;

import java.io.Serializable;

/**
 * One tile of the home screen's featured feed. type tells where a tap leads ("Podcast",
 * "Noticias", "Noticias RSS", "Especiales", "Galerías", "Canales", "Ev. Alternativos", "Libre");
 * link is the article, special feed or free address, feedUrl the news or photo feed.
 * FeaturedItem(type) is a placeholder for a native ad of that type.
 */
public class FeaturedItem implements Serializable {

    /**
     * A fixed version id, so a serialized item still reads back after unrelated changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String type = "";
    private String title = "";
    private String pictureUrl = "";
    private String link = "";
    private String feedUrl = "";
    private boolean nativeAds;

    /**
     * Leaves nativeAds false: items built this way are regular tiles filled in through the
     * setters.
     */
    public FeaturedItem() {
    }

    /**
     * nativeAds has no setter, so this constructor is the only way to mark a tile as an ad.
     */
    public FeaturedItem(String type) {
        this.type = type;
        this.nativeAds = true;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    public boolean isNativeAds() {
        return nativeAds;
    }
}
