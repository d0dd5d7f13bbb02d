/*
 * Carries one native ad as plain fields: texts, links, colours, brand, image URLs, a publication
 * date and the nativeAds flag. The native-ads converter fills it through the setters and the
 * screens read it back through the getters; nothing here validates or transforms a value. It is
 * Serializable, so an item can be passed between components as a Serializable extra.
 */
package com.valdavio.replicapp.dao.model.nativeads;

import java.io.Serializable;
import java.util.Date;

/**
 * A native ad item, as the native-ads converter fills it from the ad service.
 */
public class CustomNativeItem implements Serializable {

    /**
     * A fixed serialVersionUID, so Java serialization does not work one out from the class shape;
     * with a fixed value, a stream written before a field change can still be read after it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every String field starts as "", so a field the ad service did not send reads as empty
     * rather than null.
     */
    private String author = "";
    private String category = "";
    private String description = "";
    private String guid = "";
    private String urlImageHQ = "";
    private String link = "";
    private String track = "";
    private String backgroundCellColor = "";
    private String backgroundDetailColor = "";
    private String brand = "";
    private String urlLogo = "";
    private String sponsoredText = "";
    private String subTitle = "";
    private String urlThumbail = "";
    private String title = "";
    /**
     * Starts false until setNativeAds(true) is called.
     */
    private boolean nativeAds;
    /**
     * The only field with no default: pubDate stays null until set, so readers must check for null
     * before formatting or comparing it.
     */
    private Date pubDate;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUrlImageHQ() {
        return urlImageHQ;
    }

    public void setUrlImageHQ(String urlImageHQ) {
        this.urlImageHQ = urlImageHQ;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getBackgroundCellColor() {
        return backgroundCellColor;
    }

    public void setBackgroundCellColor(String backgroundCellColor) {
        this.backgroundCellColor = backgroundCellColor;
    }

    public String getBackgroundDetailColor() {
        return backgroundDetailColor;
    }

    public void setBackgroundDetailColor(String backgroundDetailColor) {
        this.backgroundDetailColor = backgroundDetailColor;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public void setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
    }

    public String getSponsoredText() {
        return sponsoredText;
    }

    public void setSponsoredText(String sponsoredText) {
        this.sponsoredText = sponsoredText;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrlThumbail() {
        return urlThumbail;
    }

    public void setUrlThumbail(String urlThumbail) {
        this.urlThumbail = urlThumbail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNativeAds() {
        return nativeAds;
    }

    public void setNativeAds(boolean nativeAds) {
        this.nativeAds = nativeAds;
    }

    /**
     * Returns the stored Date object itself, and Date is mutable, so a caller that changes it
     * changes this item.
     */
    public Date getPubDate() {
        return pubDate;
    }

    /**
     * Keeps the given Date reference without copying it; null is accepted and clears the date.
     */
    public void setPubDate(Date pubDate) {
        this.pubDate = pubDate;
    }
}
