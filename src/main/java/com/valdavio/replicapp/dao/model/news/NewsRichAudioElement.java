/*
 * Holds an "audio" block of a news item: caption text and its alignment, the audio URL, a duration
 * and a cover picture with its size. It inherits Serializable and the type field from
 * NewsRichElement. The rich-text parser creates it when object_type is "audio" and fills it
 * through the setters.
 */
package com.valdavio.replicapp.dao.model.news;

/**
 * An "audio" block; duracion is the length in seconds, as text.
 */
public class NewsRichAudioElement extends NewsRichElement {

    /**
     * The text fields start as "", so a tag missing from the feed reads as empty.
     */
    private String text = "";
    private String alignText = "";
    /**
     * Stored as received and never parsed here, so "" means the feed gave no duration, and a
     * caller must parse it to get a number.
     */
    private String duracion = "";
    private String url = "";
    private String pictureUrl = "";
    /**
     * Width and height default to 0 when the feed gives no size, so a caller must not divide by
     * them or use them as an aspect ratio without a check.
     */
    private int pictureWidth;
    private int pictureHeight;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAlignText() {
        return alignText;
    }

    public void setAlignText(String alignText) {
        this.alignText = alignText;
    }

    public String getDuracion() {
        return duracion;
    }

    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }
}
