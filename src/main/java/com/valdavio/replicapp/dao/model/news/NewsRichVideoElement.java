/*
 * Holds a "video" block: caption and alignment, the video URL, a poster picture with its size, and
 * a duration. It inherits Serializable and type from NewsRichElement, and the parser fills it when
 * object_type is "video".
 */
package com.valdavio.replicapp.dao.model.news;

/**
 * A "video" block.
 */
public class NewsRichVideoElement extends NewsRichElement {

    /**
     * The text fields start as "", so a tag missing from the feed reads as empty.
     */
    private String text = "";
    private String alignText = "";
    private String url = "";
    private String pictureUrl = "";
    /**
     * Both default to 0 when the feed gives no size; check for this before working out an aspect
     * ratio.
     */
    private int pictureWidth;
    private int pictureHeight;
    /**
     * Kept as unparsed text, and here it is named duration, while the audio block names its field
     * duracion; a caller that handles both must use each class's own getter.
     */
    private String duration = "";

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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
