/*
 * Holds an "imagen" block: caption and alignment, the picture URL with width, height and size, alt
 * text, a link and a resize flag. The parser stores the raw int from the feed through setResize,
 * and readers only ever see it as a boolean through isResize.
 */
package com.valdavio.replicapp.dao.model.news;

/**
 * An "imagen" block. resize comes from the feed's <fija>: 1 means the picture is scaled.
 */
public class NewsRichPictureElement extends NewsRichElement {

    private String text = "";
    private String alignText = "";
    private String pictureUrl = "";
    /**
     * Width, height and size default to 0 when the feed omits them.
     */
    private int pictureWidth;
    private int pictureHeight;
    private int pictureSize;
    /**
     * Kept as the raw int, not a boolean; there is no getter that returns it as an int.
     */
    private int resize;
    /**
     * alt and link start as "", so a picture with no link reads as empty, not null.
     */
    private String alt = "";
    private String link = "";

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

    public int getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(int pictureSize) {
        this.pictureSize = pictureSize;
    }

    /**
     * Stores any int unchanged; only isResize decides what counts as true.
     */
    public void setResize(int resize) {
        this.resize = resize;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Only the exact value 1 counts: for example setResize(1) makes this true, while 0, 2 or -1
     * all give false.
     */
    public boolean isResize() {
        return resize == 1;
    }
}
